/*
 * Shows the user's uploaded audio media, fetched page by page from the server, together with
 * recordings stored on the device, and lets either kind be played, renamed, deleted, uploaded or
 * published from a control panel that dims the list while open. Paging runs through requestData,
 * which bumps requestedPage and enqueues this fragment as the Retrofit callback; onResponse fills
 * the adapter, fetches page 2 at once and leaves later pages to onLoadMore, and onRefresh resets
 * the counters and starts over. One ExoPlayer, kept from onCreate to onDestroy, plays the selected
 * item, with selectedMedia for a server item and selectedFile for a local one; the play paths keep
 * at most one of them set. While the panel is shown, progressHandler polls the player every 500 ms
 * to move the seek bar and time labels, and hideControlPanel stops it. Sticky EventBus events,
 * received between onStart and onStop, can open an item for playback or force a reload.
 */
package app.library;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.MediaFileRequest;
import com.sellelor.podcast.studio.network.objects.MediaLibraryRequest;
import com.sellelor.podcast.studio.network.objects.RequestStatus;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.library.ImageViewerActivity;
import com.sellelor.podcast.studio.ui.library.circularprogress.CircularProgressView;
import com.sellelor.podcast.studio.ui.record.AudioRecorderWrapper;

import app.util2.DateFormatting;
import app.util2.PodcastUtils;
import network.interceptors.RequestHeaderInterceptor;
import ui.fragments.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own adapter listener for both server media and local files, as the Retrofit callback
 * for library pages, as the pull-to-refresh listener and as the seek bar listener, so most entry
 * points below are calls from those sources.
 */
public class MediaLibraryFragment extends BaseFragment
        implements MediaListAdapter.MediaActions, Callback<MediaLibraryRequest>,
        MediaListAdapter.FileActions, SwipeRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noDataView;
    private MediaListAdapter adapter;
    private SimpleExoPlayer player;
    private ViewGroup controlPanel;
    private View listBackground;
    private View deleteView;
    private View publishView;
    private View editNameView;
    private TextView statusView;
    private TextView sizeView;
    private TextView nameView;
    private SeekBar seekBar;
    private CircularProgressView circularProgress;
    /**
     * Server item shown in the control panel; the panel's delete and publish buttons check it
     * before selectedFile, while rename checks selectedFile first.
     */
    private Media selectedMedia;
    /**
     * Local recording shown in the control panel; playLocalFile reads it, so it must be set before
     * that call.
     */
    private File selectedFile;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ProgressBar progressBar;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private View offlineView;

    // pagination state
    private int requestedPage;
    /**
     * Total pages as reported by the first page's pagination; 0 means not yet known and is
     * restored by every refresh.
     */
    private int pageCount;
    /**
     * Once true, onLoadMore stops asking for pages until onRefresh or deleteMedia clears it.
     */
    private boolean lastPageReached;
    /**
     * Set just before a page request is enqueued and cleared in onResponse and onFailure, so
     * onLoadMore does not start a second request while one is in flight.
     */
    private volatile boolean loading;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static MediaLibraryFragment newInstance() {
        Bundle args = new Bundle();
        MediaLibraryFragment fragment = new MediaLibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One player is made per fragment instance in onCreate and released in onDestroy. It is
        // kept across view re-creation and reused for both remote and local playback.
        player = new SimpleExoPlayer.Builder(requireContext()).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player made in onCreate; it is not rebuilt, so no playback call may follow
        // on this instance.
        player.release();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_media_library, container, false);
        swipeRefresh = view.findViewById(R.id.fragment_media_library_swipe_to_refresh);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.fragment_media_library_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(),
                RecyclerView.VERTICAL));
        // Passes this fragment twice, as the media action and the file action listener, so both
        // kinds of row land on the methods below.
        adapter = new MediaListAdapter(this, this, 50);
        recyclerView.setAdapter(adapter);
        listBackground = view.findViewById(R.id.fragment_media_library_list_background);
        nameView = view.findViewById(R.id.fragment_media_library_name);
        statusView = view.findViewById(R.id.fragment_media_library_status);
        sizeView = view.findViewById(R.id.fragment_media_library_size);
        editNameView = view.findViewById(R.id.fragment_media_library_edit_name);
        editNameView.setOnClickListener(this::onEditNameClick);
        circularProgress = view.findViewById(R.id.fragment_media_library_circular_progress);
        deleteView = view.findViewById(R.id.fragment_media_library_delete);
        deleteView.setOnClickListener(this::onDeleteClick);
        publishView = view.findViewById(R.id.fragment_media_library_publish);
        publishView.setOnClickListener(this::onPublishClick);
        view.findViewById(R.id.fragment_media_library_play).setOnClickListener(this::onPlayClick);
        pauseIcon = view.findViewById(R.id.fragment_media_library_pause_icon);
        playIcon = view.findViewById(R.id.fragment_media_library_play_icon);
        seekBar = view.findViewById(R.id.item_media_library_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeView = view.findViewById(R.id.fragment_media_library_current_time);
        totalTimeView = view.findViewById(R.id.fragment_media_library_total_time);
        offlineView = view.findViewById(R.id.fragment_media_library_offline);
        noDataView = view.findViewById(R.id.fragment_media_library_no_data);
        progressBar = view.findViewById(R.id.fragment_media_library_progress);
        controlPanel = view.findViewById(R.id.fragment_media_library_control_panel);
        view.findViewById(R.id.fragment_media_library_close).setOnClickListener(this::onCloseClick);
        // Starts the first page load; on a fresh fragment requestedPage is 0, so the full-screen
        // progress bar shows.
        requestData();
        // Starts with the panel hidden and also drops any pending progress messages.
        hideControlPanel();
        ViewGroup group = view.findViewById(R.id.fragment_media_library);
        // Animates size changes of the root group's children as the panel opens and closes; the
        // root layout must carry a LayoutTransition, or getLayoutTransition returns null here.
        group.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        return view;
    }

    @Override
    public void onLoadMore() {
        // Called as the list nears its end; ignored while a request is in flight or after the last
        // page.
        if (!lastPageReached && !loading) {
            requestData();
        }
    }

    @Override
    public void onPlay(Media media) {
        // Only the types "audio" and "image" are handled; any other media type does nothing.
        switch (media.getMediaType()) {
            case "audio":
                // Fills the panel from the server item before playback starts, so its name, upload
                // date and size show even if the stream then fails.
                nameView.setText(PodcastUtils.stripM4aExtension(media.getFileName()));
                statusView.setText(DateFormatting.formatDateString(getContext(),
                        media.getUploadedAt()));
                statusView.setTextColor(ContextCompat.getColor(requireContext(),
                        R.color.secondaryText));
                sizeView.setText(PodcastUtils.formatFileSize(media.getFileSize().intValue()));
                // Linked media cannot be published or deleted from the panel, so both buttons are
                // hidden for it.
                publishView.setVisibility(media.getLinked() ? View.GONE : View.VISIBLE);
                deleteView.setVisibility(media.getLinked() ? View.GONE : View.VISIBLE);
                selectedMedia = media;
                // Clears any local selection so the panel buttons act on this server item.
                selectedFile = null;
                showControlPanel();
                startPlayback();
                break;
            case "image":
                // Images open in a separate viewer and leave the panel and the current selection
                // untouched.
                ImageViewerActivity.open(getContext(), media.getUrl());
                break;
        }
    }

    @Override
    public void onPublish(Media media) {
        // Posted sticky so a subscriber that registers later still receives it; the panel closes,
        // but playback is not paused here.
        EventBus.getDefault().postSticky(new PostEvent.PublishFile(media));
        hideControlPanel();
    }

    @Override
    public void onLocalDelete(File file) {
        // Compared by reference, so only the same File object that is in the panel closes it; this
        // cleanup runs before the dialog, even if the user then cancels.
        if (selectedFile == file) {
            hideControlPanel();
            pausePlayback();
            resetPlayerUi();
            selectedMedia = null;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                R.style.AppCompatAlertDialogStyle))
                .setMessage(getString(R.string.confirm_delete_file))
                .setPositiveButton(android.R.string.yes, (d, w) -> deleteLocalFile(file, d, w))
                .setNegativeButton(android.R.string.no, (d, w) -> onFileDeleteCancel(d, w))
                .show();
    }

    private void deleteLocalFile(File file, DialogInterface dialog, int which) {
        // The result of delete is ignored; the refresh relists the recordings directory, so a file
        // that was not removed simply shows again.
        file.delete();
        // reload
        onRefresh();
    }

    private static void onFileDeleteCancel(DialogInterface dialog, int which) {
        // do nothing
    }

    @Override
    public void onDelete(Media media) {
        // Same reference check as for local files: the panel is reset before the confirmation,
        // whatever the answer.
        if (selectedMedia == media) {
            pausePlayback();
            resetPlayerUi();
            hideControlPanel();
            selectedMedia = null;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                R.style.AppCompatAlertDialogStyle))
                .setMessage(getString(R.string.confirm_delete_file))
                .setPositiveButton(R.string.delete, (dialog, which) -> onDeleteConfirm(media, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onDeleteCancel(dialog, which))
                .show();
    }

    private void onDeleteConfirm(Media media, DialogInterface dialog, int which) {
        deleteMedia(media);
    }

    private static void onDeleteCancel(DialogInterface dialog, int which) {
        // do nothing
    }

    /**
     * Paging state resets and the list empties before the server call. The list is refilled
     * through onRefresh whatever the answer, so a failed delete lists the media again.
     */
    private void deleteMedia(Media media) {
        showLoading();
        pageCount = 0;
        requestedPage = 0;
        lastPageReached = false;
        adapter.clearData();
        restBridge.deleteMedia(media.getMediaGuid()).enqueue(new Callback<RequestStatus>() {
            @Override
            public void onFailure(@NonNull Call<RequestStatus> call, @NonNull Throwable t) {
                // Drops the callback when the fragment is no longer attached, since showing a
                // snackbar or touching the views would need it.
                if(getActivity() == null || !isAdded()) return;
                showSnackbar(null);
                onRefresh();
            }

            @Override
            public void onResponse(@NonNull Call<RequestStatus> call, @NonNull Response<RequestStatus> response) {
                if(getActivity() == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    // A server-side refusal shows the server's error message when the body carries
                    // one; otherwise null is passed to showSnackbar.
                    if (!restBridge.checkResponse(response.body()))
                        showSnackbar(response.body() == null ? null : response.body().getError() == null ? null : response.body().getError().getMessage());
                } else showSnackbar(null);
                // If a recording is active, onRefresh only shows a message, so the list cleared
                // above stays empty until a later refresh.
                onRefresh();
            }
        });
    }

    @Override
    public void onLocalPublish(File file) {
        EventBus.getDefault().postSticky(new PostEvent.PublishLocalFile(file));
        hideControlPanel();
    }

    @Override
    public void onLocalUpload(File file) {
        // Checked before the dialog, so nothing is shown or sent while offline.
        if (!PodcastUtils.isNetworkAvailable(getContext())) {
            Snackbar.make(requireView(), getString(R.string.you_are_offline), Snackbar.LENGTH_SHORT).show();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getContext(),
                R.style.AppCompatAlertDialogStyle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getString(R.string.uploading_please_wait));
        // The dialog runs from 0 to 100, matching the percentage computed in updateUploadProgress.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // Every file is sent with the MIME type "audio/mpeg", and each progress report updates the
        // dialog.
        restBridge.uploadMediaFileWithProgress(file, "audio/mpeg",
                (bytesWritten, contentLength) -> updateUploadProgress(progressDialog,
                        bytesWritten, contentLength)).enqueue(new Callback<MediaFileRequest>() {
            @Override
            public void onResponse(@NonNull Call<MediaFileRequest> call,
                                   @NonNull Response<MediaFileRequest> response) {
                if(getActivity() == null || !isAdded()) return;
                final MediaFileRequest request = response.body();
                // Only a successful HTTP answer with a body can count as a success.
                if (request != null && response.isSuccessful()) {
                    // Goes on when the status check passes or the body carries an error; a null
                    // error is the one success path and returns early after deleting the local
                    // copy and reloading the list.
                    if (restBridge.checkResponse(request) || request.getError() != null) {
                        final com.sellelor.podcast.studio.network.objects.Error error = request.getError();
                        if (error == null) {
                            file.delete();
                            Snackbar.make(requireView(), getString(R.string.upload_success), Snackbar.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            onRefresh();
                            return;
                        } else if (error.getCode() == 303) {
                            showRatioErrorDialog();
                        } else showSnackbar(error.getMessage());
                    }
                }
                // Every path that did not return above ends here, including server errors already
                // shown, with the failure snackbar and the dialog closed.
                Snackbar.make(requireView(), getString(R.string.upload_failed), Snackbar.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<MediaFileRequest> call, @NonNull Throwable t) {
                if(getActivity() == null || !isAdded()) return;
                Snackbar.make(requireView(), getString(R.string.upload_failed), Snackbar.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Converts bytes sent into a percentage and adds one, so the bar moves as soon as sending
     * starts; for example 512 of 1024 bytes gives 50.0, cast to 50, shown as 51, and 1024 of 1024
     * gives 101, which the progress bar clamps to its maximum of 100.
     */
    private static void updateUploadProgress(ProgressDialog dialog, long bytesWritten, long contentLength) {
        float progress = (float) bytesWritten / contentLength * 100;
        dialog.setProgress((int) progress + 1);
    }

    @Override
    public void onLocalPlay(File file) {
        // A local recording is always shown as not uploaded, in red, with publish and delete both
        // offered.
        nameView.setText(PodcastUtils.stripM4aExtension(file.getName()));
        statusView.setText(R.string.not_uploaded);
        statusView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
        sizeView.setText(PodcastUtils.formatFileSize(file.length()));
        publishView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        showControlPanel();
        // Set before playLocalFile, which reads the path from it.
        selectedFile = file;
        // Clears the server selection so the panel buttons act on this file.
        selectedMedia = null;
        playLocalFile();
    }

    /**
     * Swallows every touch on the dimmed background so the list cannot be used while the panel is
     * open.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onEditNameClick(View v) {
        showRenameDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showControlPanel() {
        controlPanel.setVisibility(View.VISIBLE);
        listBackground.setOnTouchListener(MediaLibraryFragment::consumeTouch);
        // Black at an alpha of 0x4c, about 30 percent, dims the list behind the panel.
        listBackground.setBackgroundColor(0x4c000000);
    }

    private void onDeleteClick(View v) {
        // The server item is checked first; with at most one selection set, the order only matters
        // if both were set.
        if (selectedMedia != null)
            onDelete(selectedMedia);
        else if (selectedFile != null)
            onLocalDelete(selectedFile);
    }

    private void onPublishClick(View v) {
        if (selectedMedia != null)
            onPublish(selectedMedia);
        else if (selectedFile != null)
            onLocalPublish(selectedFile);
    }

    private void onPlayClick(View v) {
        togglePlayback();
    }

    /**
     * Pauses rather than releases, so the shared player stays usable for the next item.
     */
    private void onCloseClick(View v) {
        pausePlayback();
        resetPlayerUi();
        hideControlPanel();
        selectedMedia = null;
        selectedFile = null;
    }

    private void requestData() {
        // While offline, the offline view shows and nothing is requested; requestedPage and
        // loading stay as they were.
        if (!PodcastUtils.isNetworkAvailable(getContext())) {
            offlineView.setVisibility(View.VISIBLE);
            hideLoading();
            return;
        } else offlineView.setVisibility(View.GONE);

        // The full-screen progress bar shows only for the first page and only when the
        // pull-to-refresh spinner is not already visible.
        if (requestedPage == 0 && !swipeRefresh.isRefreshing())
            showLoading();
        loading = true;
        // The pre-increment asks for page 1 on the first call and leaves requestedPage naming the
        // page in flight, which onResponse reads to decide what to do next.
        restBridge.getMediaLibrary("audio", 50, ++requestedPage).enqueue(this);
    }

    private void startPlayback() {
        try {
            final String sessionId = restBridge.getSessionStore().getSessionToken();
            // Removes the literal "?dl=1", with the question mark escaped for the regex, so
            // ".../a.m4a?dl=1" becomes ".../a.m4a"; any other query is kept.
            final String audioUrl = selectedMedia.getUrl().replaceAll("\\?dl=1", "");
            final DefaultHttpDataSource.Factory dataSourceFactory =
                    new DefaultHttpDataSource.Factory();
            final Map<String, String> properties = new HashMap<>();
            // The stream request carries the current session id as the _session_id cookie and the
            // app's user agent, the same as the REST calls. An exception here, such as a media with
            // no URL, is caught below, leaves playback unstarted and is shown; a stream the server
            // refuses, as with no session, reaches playerListener.
            properties.put("Cookie", "_session_id="+sessionId);
            properties.put("User-Agent", RequestHeaderInterceptor.USER_AGENT);
            dataSourceFactory.setDefaultRequestProperties(properties);
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(audioUrl)).build();
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);
            // Replacing the media source stops whatever the shared player was playing before.
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
            // The same listener added again has no effect, so listeners do not pile up.
            player.addListener(playerListener);
            // Starts the polling loop; each handled message posts the next, and only
            // hideControlPanel removes the pending one.
            progressHandler.sendEmptyMessageDelayed(0, 500);
            playIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar(null);
        }
    }

    /**
     * Plays the selected recording from storage, with no exception handling and no listener added;
     * a listener from an earlier remote playback, if any, stays on the shared player.
     */
    private void playLocalFile() {
        final String playerName = "exoplayer";
        final Context context = requireContext();
        final DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, playerName), null);
        // The path is parsed with no scheme, which the default data source treats as a local file;
        // the outer factory wraps the inner one built with the user agent from "exoplayer".
        final ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(requireContext(), factory),
                new DefaultExtractorsFactory()).createMediaSource(
                new MediaItem.Builder().setUri(Uri.parse(
                        selectedFile.getAbsolutePath())).build());

        player.setMediaSource(audioSource);
        player.prepare();
        player.setPlayWhenReady(true);
        progressHandler.sendEmptyMessageDelayed(0, 500);
        // Resets the current time at once; the polling loop overwrites it within 500 ms.
        currentTimeView.setText("0:00");
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
    }

    private void pausePlayback() {
        if (player != null) {
            // Keeps the media and the position, so togglePlayback resumes from the same place.
            player.setPlayWhenReady(false);
            playIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.GONE);
        }
    }

    private void togglePlayback() {
        if (player != null) {
            // The icons show the action available next: while playing, the play icon appears and
            // the pause icon hides, and the reverse.
            boolean isPlaying = player.getPlayWhenReady();
            playIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            pauseIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            player.setPlayWhenReady(!isPlaying);
        }
    }

    private void showRenameDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.AppCompatAlertDialogStyle));
        alertDialog.setTitle(R.string.rename);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename_file, null);
        alertDialog.setView(dialogView);

        final TextView name = dialogView.findViewById(R.id.dialog_rename_file_text);
        alertDialog.setPositiveButton(android.R.string.ok, (d, w) -> onRenameConfirm(name, d, w));
        alertDialog.setNegativeButton(android.R.string.cancel, (d, w) -> onCancelClick(d, w));
        // The editor listener is set after show because it needs the shown dialog to dismiss it.
        final AlertDialog dialog = alertDialog.show();
        // Makes the keyboard's action key Done, which onRenameEditorAction handles like the OK
        // button.
        name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        name.setOnEditorActionListener((v, actionId, event) ->
                onRenameEditorAction(dialog, name, v, actionId, event));
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onRenameConfirm(TextView name, DialogInterface dialog, int which) {
        // Unlike delete and publish, the local file is checked before the server item.
        if (selectedFile != null)
            renameFile(name);
        else if (selectedMedia != null)
            renameMedia(selectedMedia.getMediaGuid(), name);
    }

    private boolean onRenameEditorAction(AlertDialog dialog, TextView name,
                                      TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key of a hardware keyboard; the dialog is dismissed by hand
        // because an editor action does not close it.
        if ((actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_NULL)) {
            dialog.dismiss();
            if (selectedFile != null)
                renameFile(name);
            else if (selectedMedia != null)
                renameMedia(selectedMedia.getMediaGuid(), name);
            return true;
        }
        return false;
    }

    private void renameFile(TextView name) {
        // A blank or whitespace-only name is ignored silently, after the dialog has already
        // closed.
        if (name.getText().toString().trim().isEmpty()) return;
        final String outputPath = PodcastUtils.getStorageDirectory(getContext())+"/recordings";
        // The new file always goes to the recordings directory with ".m4a" appended, so "Episode
        // 3" becomes ".../recordings/Episode 3.m4a".
        final File newFile = new File(outputPath, name.getText().toString()+".m4a");
        // On success the selection follows the renamed file so later panel actions use the new
        // path.
        if (selectedFile.renameTo(newFile)) {
            selectedFile = newFile;
            nameView.setText(PodcastUtils.stripM4aExtension(newFile.getName()));
            onRefresh();
        } else showSnackbar(getString(R.string.error_renaming));
        // The panel closes whether or not the rename worked.
        hideControlPanel();
    }

    private void renameMedia(String guid, TextView name) {
        // Blank names are skipped before any request, so no progress is shown for them.
        if (name.getText().toString().trim().isEmpty()) return;
        showProgress();
        restBridge.renameMedia(guid, name.getText().toString()).enqueue(new Callback<RequestStatus>() {
            @Override
            public void onFailure(@NonNull Call<RequestStatus> call, @NonNull Throwable t) {
                if(getActivity() == null || !isAdded()) return;
                dismissProgress();
                showSnackbar(null);
            }

            @Override
            public void onResponse(@NonNull Call<RequestStatus> call, @NonNull Response<RequestStatus> response) {
                if(getActivity() == null || !isAdded()) return;
                final RequestStatus requestStatus = response.body();
                // The panel closes only for a successful HTTP answer with a body, after a reload
                // or the server's error message; the progress is dismissed on every attached path.
                if (requestStatus != null && response.isSuccessful()) {
                    if (requestStatus.getError() == null) onRefresh();
                    else showSnackbar(requestStatus.getError().getMessage());
                    hideControlPanel();
                }
                dismissProgress();
            }
        });
    }

    private void hideControlPanel() {
        // Stops the polling loop and closes the panel, but does not pause the player.
        progressHandler.removeCallbacksAndMessages(null);
        controlPanel.setVisibility(View.GONE);
        listBackground.setOnTouchListener(null);
        listBackground.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        // Blocks pull-to-refresh while the full-screen progress shows, so no refresh starts during
        // the first load.
        swipeRefresh.setEnabled(false);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setEnabled(true);
        // Re-enables pull-to-refresh and stops its spinner whether or not a pull started the load.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Lists the recordings directory newest first; a missing directory makes listFiles return
     * null, which gives an empty list. It is read again for every page response.
     */
    private List<File> getLocalFiles() {
        final String outputPath = PodcastUtils.getStorageDirectory(getContext()) + "/recordings";
        File[] files = new File(outputPath).listFiles();
        List<File> fileList = files != null ? Arrays.asList(files) : new ArrayList<>();
        // Arrays.asList is fixed in size, but sorting in place is allowed.
        Collections.sort(fileList, MediaLibraryFragment::compareByModifiedDesc);
        return fileList;
    }

    private static int compareByModifiedDesc(File f1, File f2) {
        // Same order as comparing f2 with f1: with f1 modified at 2000 and f2 at 1000, the first
        // compare is positive, so -1 puts f1 first.
        return Long.compare(f1.lastModified(), f2.lastModified()) > 0 ? -1 : Long.compare(f1.lastModified(), f2.lastModified()) < 0 ? 1 : 0;
    }

    @Override
    public void onRefresh() {
        // While a recording is active the list is left as is and only the spinner stops, with a
        // message.
        if (!AudioRecorderWrapper.isActive()) {
            // Clears rows and paging state before the first page is asked for again.
            adapter.clearData();
            // reset page count
            pageCount = 0;
            requestedPage = 0;
            lastPageReached = false;
            requestData();
        } else {
            swipeRefresh.setRefreshing(false);
            showSnackbar(getString(R.string.recording_in_progress));
        }
    }

    @Override
    public void onResponse(@NonNull Call<MediaLibraryRequest> call,
                           @NonNull Response<MediaLibraryRequest> response) {
        try {
            // Cleared first, so an exception in the handling below never leaves paging blocked.
            loading = false;
            noDataView.setVisibility(View.GONE);
            hideLoading();
            if (response.isSuccessful()) {
                MediaLibraryRequest libraryRequest = response.body();
                if (libraryRequest != null && restBridge.checkResponse(libraryRequest)) {
                    // Only the first response of a cycle sets the page count; later pages keep it.
                    if (pageCount == 0) {
                        // update page count
                        pageCount = libraryRequest.getPagination().getPageCount();
                    }
                    // media from library
                    final List<Media> mediaList = libraryRequest.getMedia();
                    // local files
                    final List<File> fileList = getLocalFiles();
                    // check if we have no data at all
                    if (mediaList.isEmpty() && fileList.isEmpty()) {
                        // show no data view
                        if (requestedPage == 1) noDataView.setVisibility(View.VISIBLE);
                        // mark the last page so we don't request more
                        if (requestedPage > 1) lastPageReached = true;
                    } else adapter.addData(mediaList, fileList, requestedPage, pageCount);
                    // request next pages once this one is handled; the last page ends the list
                    if (requestedPage >= pageCount) lastPageReached = true;
                    else if (requestedPage == 1) requestData();
                } else showSnackbar(null);
            }
        } catch (Exception e) {
            // Any exception thrown while handling the page is printed and dropped, leaving the
            // rows added so far.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<MediaLibraryRequest> call, @NonNull Throwable t) {
        // Drops the callback once the fragment is detached; otherwise the error is shown and
        // paging unblocked.
        if(getActivity() == null || !isAdded()) return;
        showSnackbar(t.getMessage());
        loading = false;
        hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky event posted while the fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Follows the player's loading state; a playback error, such as a refused stream, stops
     * playback and is shown.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // Shows the circular progress while the player buffers.
            if (isLoading) circularProgress.startProgress();
            else circularProgress.stopProgress();
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            // Pauses so the icons show play again, then shows the error.
            pausePlayback();
            showSnackbar(null);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // getDuration is negative until the length is known, so the else branch shows an
                // empty state.
                if (player.getDuration() > 0) {
                    // Works in whole seconds: a duration of 125400 ms gives 125, the seek bar's
                    // maximum, and the total shows minutes 2 with seconds "05".
                    int duration = (int) (player.getDuration() / 1000);
                    int seconds = (int) (player.getCurrentPosition() / 1000);

                    seekBar.setMax(duration);
                    seekBar.setProgress(seconds);

                    // total time
                    String secondsText = String.format(Locale.US, "%02d", duration % 60);
                    int minutes = duration / 60;
                    totalTimeView.setText(" / " + getString(R.string.time, String.valueOf(minutes), secondsText));

                    // current time
                    secondsText = String.format(Locale.US, "%02d", seconds % 60);
                    minutes = seconds / 60;
                    currentTimeView.setText(getString(R.string.time, String.valueOf(minutes), secondsText));
                } else {
                    seekBar.setMax(100);
                    seekBar.setProgress(0);
                    currentTimeView.setText("0:00");
                    totalTimeView.setText("");
                }
                // Re-posts itself every 500 ms; an exception above skips this line and ends the
                // loop.
                progressHandler.sendEmptyMessageDelayed(0, 500);
            } catch (Exception ignore) {}
        }
    };

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.SwitchToMediaLibraryTab event) {
        try {
            if (event.media != null)
                onPlay(event.media);
            else if (event.file != null)
                adapter.playLocalFile(event.file);
        } catch (Exception ignore) {}
        // Removed whether or not the playback worked, so the event is not delivered again on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.RefreshMediaLibrary event) {
        // Reloads the list and removes the sticky event so it is not delivered again.
        onRefresh();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the polling loop's setProgress calls report fromUser false.
        // Progress is in seconds, and 1000L keeps the millisecond product in long.
        if (player != null && fromUser)
            player.seekTo(progress * 1000L);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Resets the position and icons only; the seek bar's maximum and the total time keep their
     * last values.
     */
    private void resetPlayerUi() {
        seekBar.setProgress(0);
        currentTimeView.setText("0:00");
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
    }
}
