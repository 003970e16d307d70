/*
 * Shows the signed-in user's episodes as a paged list with pull-to-refresh and an offline view.
 * requestData checks the network and fetches the profile first, and only a good profile answer
 * starts episode paging through loadNextPage, whose answers come back to onResponse or onFailure
 * on this fragment. The first good page records the total page and item counts and fetches page
 * two at once; later pages are fetched when the adapter calls onLoadMore. onRefresh cancels calls,
 * resets the paging fields and starts over, and a sticky event delivered while the fragment is
 * started triggers that same refresh.
 */
package app.episodes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeRequest;
import com.sellelor.podcast.studio.network.objects.ProfileRequest;
import com.sellelor.podcast.studio.network.objects.RequestStatus;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;
import com.sellelor.podcast.studio.ui.episodes.episode.EpisodeActivity;
import com.sellelor.podcast.studio.ui.episodes.podcast.PodcastActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.AnalyticsLogger;
import app.util2.PodcastUtils;
import ui.fragments.BaseFragment;

public class EpisodeListFragment extends BaseFragment implements EpisodeListAdapter.EpisodeListListener,
        Callback<EpisodeRequest>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used both as the adapter's page size and as perPage in every episode request, so the two
     * always agree.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EpisodeListAdapter adapter;
    private View offlineView;
    private ProgressBar progressBar;

    /**
     * The last page requested; 0 means none yet, and because loadNextPage increments before
     * requesting, the first request asks for page 1.
     */
    private int pageIndex;
    /**
     * Total pages taken from the first good response; 0 means still unknown, which makes
     * onResponse read the pagination block.
     */
    private int pageCount;
    /**
     * Set when there is only one page or a later page comes back empty, and cleared only by
     * onRefresh.
     */
    private boolean endReached;
    /**
     * Keeps onLoadMore from overlapping requests. It is set before each enqueue and cleared in
     * both episode callbacks, except for a cancelled call.
     */
    private volatile boolean loading;

    /**
     * Holds only the latest episode call, which onRefresh and onDestroyView cancel.
     */
    private Call<EpisodeRequest> pendingCall;
    private Call<ProfileRequest> profileCall;

    public static EpisodeListFragment newInstance() {
        EpisodeListFragment fragment = new EpisodeListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_episode_list, container, false);

        recyclerView = root.findViewById(R.id.fragment_episode_list_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // requireNonNull throws a NullPointerException if the fragment is not attached to an
        // activity when the view is built.
        adapter = new EpisodeListAdapter(Objects.requireNonNull(getActivity()), this,
                PAGE_SIZE);
        recyclerView.setAdapter(adapter);

        offlineView = root.findViewById(R.id.fragment_episode_list_offline);
        progressBar = root.findViewById(R.id.fragment_episode_list_progress);

        refreshLayout = root.findViewById(R.id.fragment_episode_list_refresh);
        refreshLayout.setOnRefreshListener(this);

        // The first load starts as soon as the views exist, since requestData uses the refresh
        // layout, progress bar and adapter set up above.
        requestData();

        return root;
    }

    private void loadNextPage() {
        // Marks a request as in flight before enqueueing, e.g. pageIndex 2 becomes 3 and page 3 is
        // requested.
        loading = true;
        pendingCall = restBridge.getEpisodes(PAGE_SIZE, ++pageIndex);
        pendingCall.enqueue(this);
    }

    /**
     * Re-enables pull-to-refresh and stops its spinner as well as hiding the progress bar.
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
    }

    private void showLoading() {
        // Pull-to-refresh is disabled while the full progress bar is shown, so a swipe cannot
        // start a second load on top of it.
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(false);
    }

    @SuppressLint("CheckResult") private void requestData() {

        // When offline no request is made at all, and the offline view replaces the loading
        // indicators.
        if (!PodcastUtils.isNetworkAvailable(getContext())) {
            offlineView.setVisibility(View.VISIBLE);
            hideLoading();
            return;

        } else {
            offlineView.setVisibility(View.GONE);
        }

        // The full progress bar appears only for a first load that was not started by a swipe,
        // which shows its own spinner.
        if (pageIndex == 0 && refreshLayout.isRefreshing() == false) {
            showLoading();
        }

        // Set before the profile call so onLoadMore cannot start a page request while the profile
        // is still being fetched.
        loading = true;

        profileCall = restBridge.getProfile(restBridge.getSessionStore().getSessionUserId());
        profileCall
                .enqueue(new Callback<ProfileRequest>() {
                    @Override
                    public void onFailure(@NonNull Call<ProfileRequest> call,
                            @NonNull Throwable t) {
                        // A cancelled profile call is ignored, since onRefresh cancels it right
                        // before starting a new one.
                        if (getActivity() != null && isAdded() && !call.isCanceled()) {
                            hideLoading();
                            showSnackbar(t.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<ProfileRequest> call,
                            @NonNull Response<ProfileRequest> response) {
                        if (getActivity() != null && isAdded()) {
                            ProfileRequest body = response.body();
                            // A profile is accepted only with a body, an HTTP success and a
                            // passing checkResponse, which may itself end the session.
                            if (body == null || !response.isSuccessful()
                                    || !restBridge.checkResponse(response.body())) {
                                hideLoading();
                                showSnackbar(null);
                            } else {
                                adapter.setProfile(body.getProfile());
                                // Paging starts only after the adapter has the profile, so the
                                // first page is never shown without it.
                                loadNextPage();
                            }
                        }
                    }
                });
    }

    @Override public void openDirectoriesScreen(boolean hasEpisodes) {
        // The flag picks which of the two screen keys DirectoriesActivity is started with.
        DirectoriesActivity
                .start(getActivity(),
                        hasEpisodes ? "screenCongratulations" : "screenAlmostThere");
    }

    @Override public void openEpisode(Episode episode) {
        EpisodeActivity.start(getContext(), episode);
    }

    @Override public void deleteEpisode(Episode episode) {
        showProgress();

        restBridge.deleteEpisode(episode.getEpisodeGuid()).enqueue(new Callback<RequestStatus>() {
            @Override
            public void onFailure(@NonNull Call<RequestStatus> call, @NonNull Throwable t) {
                if (getActivity() != null && isAdded()) {
                    dismissProgress();
                    showSnackbar(t.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call<RequestStatus> call,
                    @NonNull Response<RequestStatus> rawResponse) {
                // The response is not inspected, so any HTTP answer dismisses the dialog, reloads
                // the list and tells the media library to refresh.
                if (getActivity() != null && isAdded()) {
                    dismissProgress();
                    onRefresh();

                    EventBus.getDefault()
                            .post(new PostEvent.RefreshMediaLibrary());
                }
            }
        });
    }

    @Override
    public void sharePodcast(String podcastTitle, String podcastUrl) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        // The share text is built from a string resource that takes the podcast title and URL as
        // arguments.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.podcast_share_text, podcastTitle, podcastUrl));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));

        AnalyticsLogger.logEvent(getContext(), "podcast_shared");
    }

    @Override public void openPodcast() {
        PodcastActivity.start(getActivity());
    }

    @Override public void onLoadMore() {
        // Called by the adapter as more rows are needed; it does nothing once the end is known or
        // while any request is in flight.
        if (endReached || loading) {
            return;
        }

        loadNextPage();
    }

    /**
     * The paging state is reset before requestData runs, so the next request asks for page 1 and
     * the initial-load check sees pageIndex 0. Requests still in flight are cancelled first, so
     * their late answers do not land in the new list.
     */
    @Override public void onRefresh() {
        if (profileCall != null) {
            profileCall.cancel();
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        adapter.clearEpisodes();

        pageIndex = 0;
        pageCount = 0;
        endReached = false;

        requestData();
    }

    @Override
    public void onResponse(@NonNull Call<EpisodeRequest> call,
            @NonNull Response<EpisodeRequest> response) {
        try {
            // Cleared first so the loadNextPage call below can mark its own request as in flight.
            loading = false;
            // The page this answer is for, before a request for the next page advances pageIndex.
            int page = pageIndex;

            hideLoading();

            if (response.isSuccessful()) {
                EpisodeRequest body = response.body();

                if (body != null && restBridge.checkResponse(response.body())) {

                    // Only the first good page sets the counts; e.g. with 3 pages, page 1 arrives,
                    // page 2 is requested at once and pageIndex becomes 2, while these episodes
                    // are still appended as page 1 because page was read earlier.
                    if (pageCount == 0) {
                        pageCount = body.getPagination().getPageCount();
                        adapter.setEpisodeCount(body.getPagination().getItemCount());

                        if (pageCount > 1) {
                            loadNextPage();
                        } else {
                            endReached = true;
                        }
                    }

                    List<Episode> episodes = body.getEpisodes();
                    // An empty first page does not end paging; only an empty later page does.
                    if (episodes.isEmpty() && page > 1) {
                        endReached = true;
                    }

                    // Any exception in this block, such as from the MainActivity cast, is printed
                    // and not thrown.
                    adapter.appendEpisodes(episodes, page, pageCount);
                    ((MainActivity) getActivity()).setHasEpisodes(adapter.hasEpisodes());
                }
            }

            // The list is shown and the progress bar hidden even when the body fails the checks
            // above.
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<EpisodeRequest> call, @NonNull Throwable t) {
        // Nothing is updated on a detached fragment or for a call that onRefresh or onDestroyView
        // cancelled.
        if (getActivity() != null && isAdded() && !call.isCanceled()) {
            showSnackbar(t.getMessage());
            loading = false;

            hideLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the episode call is cancelled here; a profile call still in flight is left to its
        // attached-fragment checks.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop; because the subscriber below is sticky,
        // an event posted while the fragment was stopped is delivered at the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /*
    Reloads the list when published episodes change, then removes the sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PostEvent.RefreshPublishedEpisodes event) {
        onRefresh();
        // Removing the event after handling keeps the next registration from delivering the same
        // event again.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
