/*
 * Lists the server's media library for one media type, page by page, and lets the user pick an
 * item or open the system document picker instead. requestData asks for the next page through
 * restBridge with this fragment as the Retrofit callback. onResponse filters the page by type,
 * appends it to the adapter, and right after page 1 asks for page 2. Further pages are then
 * requested through onLoadMore as the user scrolls, until reachedEnd is set. Swipe-to-refresh
 * clears the adapter and counters and starts again at page 1. A picked item is handed to the
 * hosting activity with request code 126, the same code used when starting the document picker.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.MediaLibraryRequest;
import com.sellelor.podcast.studio.ui.publish.LibraryPickerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util2.PodcastUtils;
import onboarding.ShowcaseHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.fragments.BaseFragment;

public class LibraryPickerFragment extends BaseFragment implements LibraryAdapter.Listener, Callback<MediaLibraryRequest>, SwipeRefreshLayout.OnRefreshListener {
    private String mediaType;
    private SwipeRefreshLayout refreshLayout;
    private LibraryAdapter adapter;
    private View offlineView;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Number of the last page requested. It is incremented before each request, so 0 means nothing
     * has been asked for yet.
     */
    private int page;
    /**
     * Taken from the first successful response only; 0 means it is not known yet.
     */
    private int pageCount;
    private boolean reachedEnd;
    /**
     * Set true just before a request is enqueued and false in the callbacks, so onLoadMore does
     * not start a second request while one is in flight.
     */
    private volatile boolean loading;

    private void onBackClicked(View v) {
        //noinspection ConstantConditions
        getActivity().onBackPressed();
    }

    private void onFabClicked(View v) {
        openFilePicker();
    }

    /**
     * The media type is kept in the arguments so it survives fragment recreation; onCreate reads
     * it back and falls back to "audio".
     */
    public static LibraryPickerFragment newInstance(String mediaType) {
        Bundle args = new Bundle();
        args.putString("extraMediaType", mediaType);
        LibraryPickerFragment fragment = new LibraryPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        //noinspection ConstantConditions
        mediaType = args.getString("extraMediaType", "audio");
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any other media type leaves the intent without a MIME type.
        switch (mediaType) {
            case "audio":
                intent.setType("audio/*");
                break;
            case "image":
                intent.setType("image/*");
                break;
        }
        //noinspection ConstantConditions
        getActivity().startActivityForResult(intent, 126);
    }

    private void showOnboarding(View fab) {
        ShowcaseHelper.show(getActivity(), "SHOW_FILE_PICKER", TapTarget.forView(fab, getString(R.string.onboarding_file_picker), getString(R.string.onboarding_file_picker_desc)).tintTarget(false), fab);
    }

    /**
     * Disables swipe-to-refresh so that a refresh cannot start while the full-screen progress bar
     * is showing.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(false);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setEnabled(true);
        // Also stops the swipe spinner when a refresh started the load.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_picker, container, false);
        Toolbar toolbar = view.findViewById(R.id.fragment_library_picker_toolbar);
        toolbar.setTitle("Select " + mediaType.toLowerCase() + " file");
        toolbar.setNavigationIcon(R.drawable.ic_back_24dip);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        refreshLayout = view.findViewById(R.id.fragment_library_picker_swipe_to_refresh);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_library_picker_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Must match the page size used in requestData, because the adapter computes its load-more
        // threshold from it.
        int pageSize = 50;
        adapter = new LibraryAdapter(this, pageSize);
        recyclerView.setAdapter(adapter);
        FloatingActionButton fab = view.findViewById(R.id.fragment_library_picker_fab);
        fab.setOnClickListener(this::onFabClicked);
        offlineView = view.findViewById(R.id.fragment_library_picker_offline);
        emptyView = view.findViewById(R.id.fragment_library_picker_no_data);
        progressBar = view.findViewById(R.id.fragment_library_picker_progress);
        // The first page is requested as soon as the view exists; the adapter and views above must
        // already be assigned, because requestData and the callbacks use them.
        requestData();
        showOnboarding(fab);
        return view;
    }

    @Override
    public void onRefresh() {
        // Clearing first removes the loading row; with page reset to 0, requestData then asks for
        // page 1.
        adapter.clearData();
        pageCount = 0;
        page = 0;
        reachedEnd = false;
        requestData();
    }

    private void requestData() {
        if (PodcastUtils.isNetworkAvailable(getContext())) {
            offlineView.setVisibility(View.GONE);
            // The progress bar is shown only for the first page, and not when the swipe spinner is
            // already visible.
            if (page == 0 && !refreshLayout.isRefreshing()) {
                showLoading();
            }
            int pageSize = 50;
            loading = true;
            // Pre-increment: from page 0 this requests page 1, and page keeps the new number
            // before the response arrives.
            restBridge.getMediaLibrary(mediaType, pageSize, ++page).enqueue(this);
        } else {
            offlineView.setVisibility(View.VISIBLE);
            // Offline: page and loading are left unchanged, and only the indicators are cleared.
            hideLoading();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignores calls once the end is reached and while a request is running; the adapter calls
        // this on many binds.
        if (reachedEnd) return;
        if (!loading) {
            requestData();
        }
    }

    @Override
    public void onMediaSelected(Media item) {
        // Requires the host to be a LibraryPickerActivity. The result is delivered by calling its
        // onActivityResult directly, with the Media object under "extraFileId".
        LibraryPickerActivity hostingActivity = (LibraryPickerActivity) getActivity();
        Intent data = new Intent();
        data.putExtra("extraFileId", item);
        data.putExtra("extraMediaType", this.mediaType);
        //noinspection ConstantConditions
        hostingActivity.onActivityResult(126, Activity.RESULT_OK, data);
    }

    @Override
    public void onResponse(@NonNull Call<MediaLibraryRequest> call, @NonNull Response<MediaLibraryRequest> response) {
        try {
            // Cleared first, so every response, even a failed or malformed one, allows the next
            // load.
            loading = false;
            emptyView.setVisibility(View.GONE);
            hideLoading();
            // A non-successful HTTP response does nothing beyond hiding the loading indicators.
            if (response.isSuccessful()) {
                MediaLibraryRequest body = response.body();
                if (body!=null && restBridge.checkResponse(body)) {
                    // The page count is fixed by the first response; a count of 0 or 1 means there
                    // are no more pages to fetch.
                    if (this.pageCount == 0) {
                        this.pageCount = body.getPagination().getPageCount();
                        if (this.pageCount <= 1) reachedEnd = true;
                    }
                    List<Media> newPage = new ArrayList<>();
                    // Keeps only exact, case-sensitive matches of mediaType, so a non-empty server
                    // page can become empty after filtering.
                    for (Media media : body.getMedia()) {
                        if (mediaType.equals(media.getMediaType())) {
                            newPage.add(media);
                        }
                    }
                    // Example: if page 1 has no matching items, the empty view shows; if page 3
                    // has none, loading stops there even when pageCount is larger.
                    if (newPage.isEmpty()) {
                        // empty response
                        if (this.page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (this.page > 1) {
                            // we are at the end of the list
                            reachedEnd = true;
                        }
                    } else {
                        // The adapter shows its loading row while this page number is below
                        // pageCount.
                        adapter.addPage(newPage, this.page, this.pageCount);
                    }
                    // page 2 is asked once page 1 is handled
                    if (this.page == 1 && this.pageCount > 1) requestData();
                } else {
                    // A missing body, or one rejected by checkResponse, shows a snackbar with a
                    // null message.
                    showSnackbar(null);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while handling the response are only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<MediaLibraryRequest> call, @NonNull Throwable t) {
        // Runs only while the fragment is attached; otherwise loading stays true and the
        // indicators are left as they are.
        if (getActivity() != null && isAdded()) {
            showSnackbar(t.getMessage());
            loading = false;
            hideLoading();
        }
    }
}
