/*
 * Loads the user's episodes page by page from restBridge into an EpisodeAdapter and hands the
 * tapped episode to EpisodePickerActivity. requestData checks the network and starts the first
 * fetch. fetchPage advances currentPage and enqueues a Retrofit call with this fragment as the
 * callback. onResponse learns pageCount from the first reply, fetches page 2 at once when there
 * are more pages, and gives each page to the adapter, whose onLoadMore asks for further pages
 * unless one is loading or all are loaded. Swipe to refresh cancels the pending call and resets
 * the counters and the list. A failure steps currentPage back.
 */
package com.sellelor.podcast.studio.ui.stats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeRequest;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.PodcastUtils;

import ui.fragments.BaseFragment;

public class EpisodePickerFragment extends BaseFragment
    implements
        Callback<EpisodeRequest>,
        SwipeRefreshLayout.OnRefreshListener,
        EpisodeAdapter.Listener
{
    public static EpisodePickerFragment newInstance() {
        EpisodePickerFragment fragment = new EpisodePickerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private EpisodeAdapter adapter;

    private View offlineView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Zero means the page count is not yet known, and onResponse treats the next reply as the
     * first.
     */
    private int pageCount;
    /**
     * Holds the number of the page most recently asked for, not the last one received.
     */
    private int currentPage;
    private boolean allLoaded;
    private volatile boolean loading;

    private Call<EpisodeRequest> call;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_episode_picker, container, false);

        Toolbar toolbar = root.findViewById(R.id.fragment_episode_picker_toolbar);
        toolbar.setTitle(R.string.choose_episode);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        recyclerView = root.findViewById(R.id.fragment_episode_picker_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The page size of 20 matches the 20 passed in fetchPage, so the load-more threshold lines
        // up with real pages.
        adapter = new EpisodeAdapter(this, 20);
        recyclerView.setAdapter(adapter);

        offlineView = root.findViewById(R.id.fragment_episode_picker_offline);

        progressBar = root.findViewById(R.id.fragment_episode_picker_progress);

        swipeRefresh = root.findViewById(R.id.fragment_episode_picker_swipe_to_refresh);
        swipeRefresh.setOnRefreshListener(this);
        requestData();

        return root;
    }

    private void onNavigationClick(View v) {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    @SuppressLint("CheckResult")
    private void requestData() {
        // When offline, the offline view replaces any spinner and nothing is fetched, so
        // currentPage stays as it was.
        if (!PodcastUtils.isNetworkAvailable(getContext())) {
            offlineView.setVisibility(View.VISIBLE);
            hideLoading();
        } else {
            offlineView.setVisibility(View.GONE);
            // The full-screen progress shows only for the first page and only when the swipe
            // spinner is not already showing. showLoading also disables swiping until hideLoading.
            if (currentPage == 0 && !swipeRefresh.isRefreshing()) {
                showLoading();
            }
            loading = true;

            fetchPage();
        }
    }

    private void fetchPage() {
        loading = true;
        // Incremented before the request, so currentPage names the page in flight. onFailure
        // undoes it.
        currentPage++;

        call = restBridge.getEpisodes(20, currentPage);
        call.enqueue(this);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh.setEnabled(false);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A request still in flight is cancelled, so its page does not land in the fresh list.
        if (call != null) {
            call.cancel();
        }
        // The adapter is emptied before the counters reset, so no rows from the old list remain
        // while the first page loads.
        adapter.clearData();

        currentPage = 0;
        pageCount = 0;
        allLoaded = false;

        requestData();
    }

    @Override
    public void onLoadMore() {
        // Guards against the repeated calls the adapter makes on every bind near the end of the
        // list.
        if (allLoaded || loading) {
            return;
        }

        fetchPage();
    }

    @Override
    public void onEpisodeSelected(Episode episode) {
        // The cast assumes the host is EpisodePickerActivity.
        EpisodePickerActivity parent = (EpisodePickerActivity) getActivity();

        Intent result = new Intent();
        result.putExtra("extraEpisode", episode);
        Objects.requireNonNull(parent);
        // Passing REQUEST_CODE and RESULT_OK meets the activity's check, so it returns this Intent
        // to its caller and finishes.
        parent.onActivityResult(EpisodePickerActivity.REQUEST_CODE, Activity.RESULT_OK, result);
    }

    @Override
    public void onResponse(@NonNull Call<EpisodeRequest> call, @NonNull Response<EpisodeRequest> response) {
        try {
            // loading is cleared before the body is checked, so load-more can try again even when
            // the reply is rejected.
            loading = false;
            hideLoading();
            if (response.isSuccessful()) {
                EpisodeRequest data = response.body();
                if (data != null && restBridge.checkResponse(response.body())) {
                    // Example: a first reply with a pageCount of 3 starts page 2 at once, and a
                    // pageCount of 1 marks everything loaded. Because fetchPage runs first, the
                    // first page is added with currentPage already at 2.
                    if (pageCount == 0) {
                        pageCount = data.getPagination().getPageCount();
                        if (pageCount > 1) {
                            fetchPage();
                        } else {
                            allLoaded = true;
                        }
                    }
                    List<Episode> episodes = data.getEpisodes();
                    // An empty page after the first also marks the end, even if pageCount said
                    // more.
                    if (episodes.isEmpty() && currentPage > 1) {
                        allLoaded = true;
                    }
                    adapter.addEpisodes(episodes, currentPage, pageCount);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<EpisodeRequest> call, @NonNull Throwable t) {
        // A call cancelled by a refresh belongs to the old list.
        if (call.isCanceled()) {
            return;
        }
        // UI and counters are touched only while the fragment is attached to an activity.
        if (getActivity() != null && isAdded()) {
            showSnackbar(t.getMessage());
            // The failed page is asked for again on the next load.
            currentPage--;
            loading = false;
            hideLoading();
        }
    }
}
