/*
 * Edits one existing podcast episode. onCreateView reads the Episode from the fragment arguments,
 * fills in the title, description and artwork, and starts a chain of requests that fetches the
 * episode info and then its media file details for display. Picking artwork stores either an
 * already uploaded Media or a local Uri. On submit, a local Uri is first copied to cache and
 * uploaded, and the resulting Media guid is sent with the title and description in the update
 * request. Delete and update responses share one handler: on success it posts a sticky refresh
 * event and finishes the host activity, and the callbacks dismiss the progress shown on submit or
 * delete.
 */
package app.episode.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeInfoRequest;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.MediaFileRequest;
import com.sellelor.podcast.studio.network.objects.RequestStatus;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.publish.LibraryPickerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.DateFormatting;
import app.util2.PodcastUtils;

import ui.fragments.BaseFragment;

public class EpisodeEditFragment extends BaseFragment {

    private TextView titleView;
    private TextView descriptionView;
    private TextView mediaNameView;
    private TextView mediaDateView;
    private TextView mediaDurationView;
    private TextView mediaSizeView;
    private ImageView artworkImage;
    private ProgressBar mediaProgress;
    private AppCompatButton submitButton;

    /**
     * Artwork that already exists on the server; its guid goes into the update request.
     * onActivityResult keeps it exclusive with artworkUri, and uploadMedia replaces it with the
     * upload result.
     */
    private Media media;
    /**
     * Local image picked but not yet uploaded; when it is non-null, uploadMedia uploads it before
     * sending the update.
     */
    private Uri artworkUri;
    private Call<MediaFileRequest> uploadCall;
    /**
     * Guid of the episode being edited, taken from the arguments and used by the info, delete and
     * update requests; it stays null when no Episode was passed.
     */
    private String episodeGuid;

    /**
     * Shared by the title and description fields so that any edit re-runs updateSubmitState; only
     * afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };

    /**
     * Submit is allowed only when the title is non-empty, and the description is not checked. For
     * example, a title of "" gives a disabled button at alpha 0.5, while "Ep 1" gives an enabled
     * button at full alpha.
     */
    private void updateSubmitState() {
        boolean isValidEpisode = !titleView.getText().toString().isEmpty();
        submitButton.setEnabled(isValidEpisode);
        submitButton.setAlpha(isValidEpisode ? 1f : 0.5f);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must exist, or requireNonNull throws, but the Episode inside it may
        // be null, which the check below handles; newInstance is what stores it under this key.
        Episode episode = (Episode) Objects.requireNonNull(getArguments()).getSerializable("extraEpisodeData");
        View root = inflater.inflate(R.layout.fragment_episode, container, false);

        root.findViewById(R.id.fragment_episode_back_button).setOnClickListener(this::onBackClicked);
        root.findViewById(R.id.fragment_episode_delete_button).setOnClickListener(this::showDeleteDialog);
        root.findViewById(R.id.fragment_episode_artwork_container).setOnClickListener(this::openArtworkPicker);

        mediaNameView = root.findViewById(R.id.fragment_episode_media_file_name);
        mediaDurationView = root.findViewById(R.id.fragment_episode_media_file_duration);
        mediaDateView = root.findViewById(R.id.fragment_episode_media_file_date);
        mediaSizeView = root.findViewById(R.id.fragment_episode_media_file_size);

        titleView = root.findViewById(R.id.fragment_episode_title);
        titleView.addTextChangedListener(textWatcher);

        mediaProgress = root.findViewById(R.id.fragment_episode_media_file_progress);
        descriptionView = root.findViewById(R.id.fragment_episode_description);
        descriptionView.addTextChangedListener(textWatcher);

        artworkImage = root.findViewById(R.id.fragment_episode_artwork_image);

        // Must be bound before the setText calls below, because those fire the watcher and
        // updateSubmitState reads submitButton.
        submitButton = root.findViewById(R.id.fragment_episode_button);
        submitButton.setOnClickListener(this::onSubmitClicked);

        // Setting the title here fires the text watcher, so the submit button's state reflects the
        // loaded title without any extra call.
        if (episode != null) {
            this.episodeGuid = episode.getEpisodeGuid();
            titleView.setText(episode.getTitle());
            descriptionView.setText(episode.getDescription());

            Glide.with(this).load(PodcastUtils.episodeImageUrl(episode))
                    .apply(new RequestOptions()
                            .transforms(new CenterCrop())
                            .placeholder(R.drawable.light_grey_rect))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(artworkImage);
        }

        // Starts the info-then-media request chain; mediaProgress stays visible until one of its
        // callbacks hides it.
        loadEpisodeInfo();

        return root;
    }

    private void deleteEpisode() {
        // Runs only after confirmDelete has shown progress; each callback path dismisses it unless
        // the fragment is no longer attached.
        restBridge.deleteEpisode(episodeGuid).enqueue(new Callback<RequestStatus>() {
            @Override
            public void onResponse(@NonNull Call<RequestStatus> call, @NonNull Response<RequestStatus> response) {
                // Network callbacks can arrive after the fragment is detached; returning early
                // avoids touching views or calling getString without a host.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The counter is incremented only for a response that reports success, before
                // handleDeleteResponse handles it.
                if (response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                    PodcastUtils.incrementUnPublishCount(getContext());
                }
                handleDeleteResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<RequestStatus> call, @NonNull Throwable throwable) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                showSnackbar(throwable.getMessage());
                dismissProgress();
            }
        });
    }

    /**
     * Handles both delete and update responses. Success needs a body, an HTTP success code, a
     * passing restBridge.checkResponse and no Error in the body; only then does it post the
     * refresh and close the activity. A body Error shows its message in a snackbar, and any other
     * outcome just dismisses progress.
     */
    private void handleDeleteResponse(@NonNull Response<RequestStatus> response) {
        RequestStatus requestStatus = response.body();
        if (requestStatus != null && response.isSuccessful() && restBridge.checkResponse(requestStatus)) {
            com.sellelor.podcast.studio.network.objects.Error error = requestStatus.getError();
            if (error == null) {
                // Posted as sticky, so a subscriber that registers after this post still receives
                // the refresh.
                EventBus.getDefault().postSticky(new PostEvent.RefreshPublishedEpisodes());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                Snackbar.make(Objects.requireNonNull(getView()),
                        getString(R.string.error) + " Reason:" + error.getMessage(),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        dismissProgress();
    }

    /**
     * Two-step load: the episode info supplies the media guid, which loadMediaFile then fetches. A
     * failure at either step shows the no-media text and hides the progress bar.
     */
    private void loadEpisodeInfo() {
        restBridge.getEpisodeInfo(episodeGuid).enqueue(new Callback<EpisodeInfoRequest>() {
            @Override
            public void onResponse(@NonNull Call<EpisodeInfoRequest> call, @NonNull Response<EpisodeInfoRequest> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                EpisodeInfoRequest episodeInfoRequest = response.body();

                if (episodeInfoRequest != null && response.isSuccessful() && restBridge.checkResponse(episodeInfoRequest)) {
                    loadMediaFile(episodeInfoRequest.getEpisode().getMediaGuid());
                } else {
                    mediaNameView.setText(getString(R.string.no_media));
                    mediaProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EpisodeInfoRequest> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                mediaNameView.setText(getString(R.string.no_media));
                mediaProgress.setVisibility(View.GONE);
            }
        });
    }

    private void loadMediaFile(String mediaGuid) {
        restBridge.getMediaFile(mediaGuid).enqueue(new Callback<MediaFileRequest>() {
            @Override
            public void onResponse(@NonNull Call<MediaFileRequest> call, @NonNull Response<MediaFileRequest> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                MediaFileRequest mediaFileRequest = response.body();

                if (mediaFileRequest != null && response.isSuccessful() && restBridge.checkResponse(mediaFileRequest)) {
                    mediaNameView.setText(mediaFileRequest.getMedia().getFileName());
                    mediaDateView.setText(DateFormatting.formatDateString(getContext(), mediaFileRequest.getMedia().getUploadedAt()));
                    mediaSizeView.setText(PodcastUtils.formatFileSize(mediaFileRequest.getMedia().getFileSize()));
                    // formatElapsedTime takes seconds; for example, a duration of 3725 is shown as
                    // 1:02:05.
                    mediaDurationView.setText(DateUtils.formatElapsedTime(mediaFileRequest.getMedia().getDuration()));
                    mediaProgress.setVisibility(View.GONE);
                } else {
                    mediaNameView.setText(getString(R.string.no_media));
                    mediaProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<MediaFileRequest> call, @NonNull Throwable throwable) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                mediaNameView.setText(getString(R.string.no_media));
                mediaProgress.setVisibility(View.GONE);
            }
        });
    }

    private void onBackClicked(View view) {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    /**
     * Positive button of the delete dialog; progress is shown before the request so that
     * deleteEpisode's callbacks have something to dismiss.
     */
    private void confirmDelete(DialogInterface dialogInterface, int id) {
        showProgress();
        deleteEpisode();
    }

    private void showDeleteDialog(View v) {
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppCompatAlertDialogStyle))
                .setMessage(getString(R.string.confirm_delete_episode))
                .setPositiveButton(android.R.string.yes, this::confirmDelete)
                .setNegativeButton(android.R.string.no, EpisodeEditFragment::onDeleteCancel).show();
    }

    /**
     * The negative button needs no action, since AlertDialog dismisses itself when a button is
     * pressed.
     */
    private static void onDeleteCancel(DialogInterface dialogInterface, int id) {
    }

    /**
     * Asks the picker for images; onActivityResult handles results that come back with request
     * code 126.
     */
    private void openArtworkPicker(View view) {
        LibraryPickerActivity.start(this, "image");
    }

    /**
     * Progress is shown here and dismissed by the upload or update callbacks.
     */
    private void onSubmitClicked(View view) {
        showProgress();
        // uploadMedia decides whether an upload must happen before the update is sent.
        uploadMedia();
    }

    /**
     * Use this factory so that the bundle key matches the one onCreateView reads.
     */
    public static EpisodeEditFragment newInstance(Episode episode) {
        Bundle args = new Bundle();
        args.putSerializable("extraEpisodeData", episode);

        EpisodeEditFragment fragment = new EpisodeEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void submitEpisode() {
        // When no artwork has been picked or uploaded, null is sent as the media guid.
        String mediaGuid = null;
        if (media != null) {
            mediaGuid = media.getMediaGuid();
        }

        restBridge.updateEpisode(episodeGuid, mediaGuid, titleView.getText().toString(), descriptionView.getText().toString()).enqueue(new Callback<RequestStatus>() {
            @Override
            public void onResponse(@NonNull Call<RequestStatus> call, @NonNull Response<RequestStatus> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The update result goes through the same handler as delete, so a successful
                // update also posts the refresh event and finishes the activity.
                handleDeleteResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<RequestStatus> call, @NonNull Throwable throwable) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                showSnackbar(throwable.getMessage());
                dismissProgress();
            }
        });
    }

    private void uploadMedia() {
        if (artworkUri != null) {
            // The picked Uri is copied to a cache file for upload. Both callbacks delete that file
            // before the attached check, so it is removed even if the fragment has gone.
            File file = copyToCache(artworkUri);
            String mimeType = getMimeType(artworkUri);
            uploadCall = restBridge.uploadMediaFile(file, mimeType);

            uploadCall.enqueue(new Callback<MediaFileRequest>() {
                @Override
                public void onResponse(@NonNull Call<MediaFileRequest> call, @NonNull Response<MediaFileRequest> response) {
                    file.delete();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    MediaFileRequest mediaFileRequest = response.body();

                    // Here restBridge.checkResponse is not applied; the body's Error alone decides
                    // the outcome.
                    if (mediaFileRequest != null && response.isSuccessful()) {
                        com.sellelor.podcast.studio.network.objects.Error error = mediaFileRequest.getError();
                        if (error == null) {
                            // The uploaded Media replaces any earlier one, so submitEpisode sends
                            // its guid. The return skips dismissProgress because the update
                            // callbacks dismiss it later.
                            media = mediaFileRequest.getMedia();
                            submitEpisode();
                            return;
                        } else if (error.getCode() == 303) {
                            // Error code 303 gets its own dialog instead of the generic snackbar.
                            showRatioErrorDialog();
                        } else {
                            Snackbar.make(Objects.requireNonNull(getView()),
                                    getString(R.string.upload_failed) + " Reason:" + error.getMessage(),
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(@NonNull Call<MediaFileRequest> call, @NonNull Throwable throwable) {
                    file.delete();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showSnackbar(throwable.getMessage());
                    dismissProgress();
                }
            });
        } else {
            // Nothing to upload, so the update goes out with the current media, if any.
            submitEpisode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 126 and RESULT_OK are handled, so a cancelled picker
        // leaves the artwork unchanged.
        if (requestCode == 126 && resultCode == Activity.RESULT_OK) {

            // A result may carry an already uploaded Media, a local Uri, or both. The Uri block
            // runs second, so when both are present the Uri wins and media ends up null.
            Media selectedMedia = (Media) data.getSerializableExtra("extraFileId");
            Uri uri = data.getData();
            String mediaType = data.getStringExtra("extraMediaType");

            if (selectedMedia != null){
                // Only the image type is acted on; any other type leaves media and artworkUri as
                // they were.
                switch (mediaType) {
                    case "image": {
                        // image
                        Glide.with(this).load(selectedMedia.getUrl())
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkImage);
                        media = selectedMedia;
                        artworkUri = null;
                        break;
                    }
                }
            }

            if (uri != null) {
                switch (mediaType) {
                    case "image": {
                        // image
                        Glide.with(this).load(uri)
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkImage);
                        artworkUri = uri;
                        media = null;
                        break;
                    }
                }
            }

            // Re-evaluates the submit state, which depends only on the title.
            updateSubmitState();
        }
    }
}
