/*
 * Collects an episode's details, artwork and audio, uploads whichever media is still local, then
 * publishes the episode and resets the form. A publish tap validates the form, then chains
 * uploadImageFile, uploadAudioFile and publishEpisode through network callbacks; each step stores
 * the server's media before it calls the next. Audio comes from one of audioMedia, audioUri or
 * audioFile, and artwork from imageMedia or imageUri; every user selection sets one field of its
 * group and clears the others. Selections arrive as LibraryPickerActivity results or as sticky bus
 * events, and events are received only between onStart and onStop.
 */
package com.sellelor.podcast.studio.ui.publish;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeRequest;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.MediaFileRequest;
import com.sellelor.podcast.studio.network.objects.PublishEpisodeRequest;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.sharing.EpisodePublishedActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import onboarding.ShowcaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.AnalyticsLogger;
import app.util2.InputFilterMinMax;
import app.util2.PodcastUtils;

import ui.fragments.BaseFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.schedulers.Schedulers;
import app.scheduler.android.AndroidSchedulers;

public class PublishFragment extends BaseFragment {
    /**
     * Audio source as a server-side library item. A selection that sets it clears audioUri and
     * audioFile, and validateMediaSelected accepts any of the three.
     */
    private Media audioMedia;
    private File audioFile;
    private Uri audioUri;
    private Media imageMedia;
    private Uri imageUri;
    private TextView titleText;
    private TextInputLayout titleLayout;
    private TextView descriptionText;
    private TextView audioFileName;
    private TextView tagsText;
    private TextView episodeNumberText;
    private TextInputLayout episodeNumberLayout;
    private TextView seasonNumberText;
    private ImageView artworkImage;
    private CheckBox downloadableCheckBox;
    private CheckBox explicitCheckBox;
    private MaterialSpinner episodeTypeSpinner;
    private View audioFileContainer;
    private AppCompatButton publishButton;
    private ProgressDialog uploadDialog;

    /**
     * Holds whichever upload was started last, image or audio; each upload overwrites it.
     */
    private Call<MediaFileRequest> uploadCall;

    public PublishFragment() {
    }

    /**
     * Sends the publish request with the stored media GUIDs and the form values. audioMedia must
     * be set by now: uploadAudioFile calls this directly only when no local audio is left, and
     * otherwise only after storing the uploaded media. The episode number is known to be non-empty
     * because validateEpisodeNumber passed.
     */
    private void publishEpisode() {
        if (restBridge == null || getActivity() == null || !isAdded()) {
            return;
        }

        final String imageMediaGuid = imageMedia != null ? imageMedia.getMediaGuid() : null;
        final String explicitRating = explicitCheckBox.isChecked() ? "explicit" : "clean";
        // The spinner was filled from this same list in onCreateView, so the selected index maps
        // to the label shown, and that label text is what gets sent.
        final String episodeType = getEpisodeTypes().get(episodeTypeSpinner.getSelectedIndex());
        final String episodeNumber = getTrimmedText(episodeNumberText);
        final String seasonNumber = getTrimmedText(seasonNumberText);
        Integer season = null;
        // A blank season field gives null, so no season is sent; "3" gives 3.
        if (!seasonNumber.isEmpty()) {
            season = Integer.parseInt(seasonNumber);
        }

        restBridge.publishEpisode(
                audioMedia.getMediaGuid(),
                "standard",
                imageMediaGuid,
                titleText.getText().toString(),
                descriptionText.getText().toString(),
                episodeType,
                Integer.parseInt(episodeNumber),
                season,
                tagsText.getText().toString(),
                downloadableCheckBox.isChecked(),
                explicitRating
        ).enqueue(new Callback<PublishEpisodeRequest>() {
            @Override
            public void onFailure(@NonNull Call<PublishEpisodeRequest> call, @NonNull Throwable t) {

                if (getActivity() == null || !isAdded()) {
                    return;
                }
                showSnackbar(t.getMessage());
                dismissProgress();
            }

            @Override
            public void onResponse(@NonNull Call<PublishEpisodeRequest> call, @NonNull Response<PublishEpisodeRequest> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // A failed HTTP status or a missing body skips every branch below, so only the
                // progress is dismissed and no message is shown.
                PublishEpisodeRequest request = response.body();
                if (request != null && response.isSuccessful()) {
                    com.sellelor.podcast.studio.network.objects.Error error = request.getError();

                    if (error == null) {
                        // On success, the fields and every media source are reset so the next
                        // publish starts empty, with the next episode number. Downloadable goes
                        // back to checked.
                        audioFileName.setText(getString(R.string.select_your_recording));
                        titleText.setText(null);
                        descriptionText.setText(null);
                        tagsText.setText(null);
                        artworkImage.setImageDrawable(null);
                        explicitCheckBox.setChecked(false);
                        downloadableCheckBox.setChecked(true);
                        audioMedia = null;
                        imageMedia = null;
                        audioUri = null;
                        audioFile = null;
                        imageUri = null;
                        loadNextEpisodeNumber();

                        Episode episode = request.getEpisode();
                        // With a permalink the shared-episode screen opens; without one the
                        // directories screen opens with screenCongratulations.
                        if (episode.getPermalinkUrl() != null) {
                            EpisodePublishedActivity.start(getActivity(), request.getEpisode());
                        } else {
                            DirectoriesActivity.start(getActivity(), "screenCongratulations");
                        }
                        // The tab switch is posted sticky, so a subscriber that registers later
                        // still receives it; the two refresh events reach only current
                        // subscribers.
                        EventBus.getDefault().post(new PostEvent.RefreshPublishedEpisodes());
                        EventBus.getDefault().post(new PostEvent.RefreshMediaLibrary());
                        EventBus.getDefault().postSticky(new PostEvent.SwitchToEpisodesTab());

                        // This check runs before incrementPublishCount and savePublishTimestamp
                        // below, so it sees the state from before this publish.
                        if (PodcastUtils.hasNeverPublished(getContext())) {
                            AnalyticsLogger.logEvent(
                                    getContext(),
                                    "first_publish"
                            );
                        } else {
                            AnalyticsLogger.logEvent(
                                    getContext(),
                                    "recording_published"
                            );
                        }
                        PodcastUtils.incrementPublishCount(getContext());
                        PodcastUtils.savePublishTimestamp(getContext());
                    } else if (error.getCode() == 303) {
                        showRatioErrorDialog();
                    } else {
                        Snackbar.make(requireView(),
                                getString(R.string.upload_failed) + " Reason:" + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                }
                dismissProgress();
            }
        });
    }

    /**
     * Runs a three-step tap-target sequence under the key SHOW_PUBLISH: the title, the audio file
     * icon, then the bottom-navigation episodes item. The third target casts the host to
     * MainActivity, so the cast throws if this fragment sits in any other activity.
     */
    private void showOnboarding(View titleTarget, View audioFileTarget) {
        ShowcaseHelper.showSequence(
                getActivity(),
                "SHOW_PUBLISH",
                TapTarget.forView(
                        titleTarget,
                        getString(R.string.onboarding_publish_title),
                        getString(R.string.onboarding_publish_title_desc)
                ).transparentTarget(true),
                TapTarget.forView(
                        audioFileTarget,
                        getString(R.string.onboarding_publish_file),
                        getString(R.string.onboarding_publish_file_desc)
                ),
                TapTarget.forView(
                        ((MainActivity) requireActivity()).findNavigationView(R.id.bottom_nav_episodes),
                        getString(R.string.onboarding_episode_list_nav),
                        getString(R.string.onboarding_episode_list_nav_desc)
                )
        );
    }

    /**
     * Second link of the publish chain. With only a library item selected it publishes at once.
     * Otherwise the indeterminate progress gives way to the determinate uploadDialog during the
     * upload, and the indeterminate progress comes back before publishEpisode runs.
     */
    private void uploadAudioFile() {
        if (audioUri == null && audioFile == null) {
            publishEpisode();
        } else {
            dismissProgress();
            uploadDialog.show();
            String mimeType;
            final File file;
            // A picked content URI is first copied to a cache file and its MIME type is looked up.
            // A local recording is sent as it is and is always labeled audio/mpeg.
            if (audioUri != null) {
                file = copyToCache(audioUri);
                mimeType = getMimeType(audioUri);
            } else {
                file = audioFile;
                mimeType = "audio/mpeg";
            }
            // Progress callbacks go to updateUploadProgress, which moves the bar in uploadDialog.
            uploadCall = restBridge.uploadMediaFileWithProgress(
                    file,
                    mimeType,
                    this::updateUploadProgress
            );
            uploadCall.enqueue(new Callback<MediaFileRequest>() {

                @Override
                public void onFailure(@NonNull Call<MediaFileRequest> call, @NonNull Throwable t) {

                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showSnackbar(t.getMessage());
                    uploadDialog.dismiss();
                    dismissProgress();
                }

                @Override
                public void onResponse(@NonNull Call<MediaFileRequest> call, @NonNull Response<MediaFileRequest> response) {
                    // The uploaded file is deleted only once the server has taken it. In the
                    // audioFile branch that file is the local recording itself, not a cache copy.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    MediaFileRequest request = response.body();
                    // The failure branches here dismiss only uploadDialog, because the
                    // indeterminate progress was already dismissed when the upload began.
                    if (request != null && response.isSuccessful()) {
                        com.sellelor.podcast.studio.network.objects.Error error = request.getError();
                        if (error == null) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                            // Clearing audioFile keeps a later publish from trying to upload the
                            // deleted file again; audioMedia now holds the server copy.
                            audioFile = null;
                            uploadDialog.dismiss();
                            showProgress();
                            audioMedia = request.getMedia();
                            EventBus.getDefault().post(new PostEvent.RefreshMediaLibrary());
                            publishEpisode();
                        } else if (error.getCode() == 303) {
                            uploadDialog.dismiss();
                            showRatioErrorDialog();
                        } else {
                            uploadDialog.dismiss();
                            showSnackbar(error.getMessage());
                        }
                    } else {
                        uploadDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * First link of the publish chain. A picked artwork URI is uploaded as a cache copy and the
     * returned media is stored in imageMedia, then uploadAudioFile continues. With no URI, meaning
     * a library artwork or none at all, it goes straight to uploadAudioFile.
     */
    private void uploadImageFile() {
        if (imageUri != null) {
            final File file = copyToCache(imageUri);
            // The image upload has no progress dialog; the indeterminate progress from
            // onPublishClick stays up, and each branch that ends the publish dismisses it.
            uploadCall = restBridge.uploadMediaFile(
                    file, getMimeType(imageUri)
            );
            uploadCall.enqueue(new Callback<MediaFileRequest>() {

                // In both callbacks the cache copy is deleted before the attachment check, so it
                // is removed even when the fragment has gone.
                @Override
                public void onFailure(@NonNull Call<MediaFileRequest> call, @NonNull Throwable t) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showSnackbar(t.getMessage());
                    dismissProgress();
                }

                @Override
                public void onResponse(@NonNull Call<MediaFileRequest> call, @NonNull Response<MediaFileRequest> response) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    MediaFileRequest request = response.body();
                    // Only a successful response with a body and no error continues the chain;
                    // every other branch ends the publish by dismissing the progress.
                    if (request != null && response.isSuccessful()) {
                        com.sellelor.podcast.studio.network.objects.Error error = request.getError();
                        if (error == null) {
                            imageMedia = response.body().getMedia();
                            EventBus.getDefault().post(new PostEvent.RefreshMediaLibrary());
                            uploadAudioFile();
                        } else if (error.getCode() == 303) {
                            dismissProgress();
                            showRatioErrorDialog();
                        } else {
                            dismissProgress();
                            showSnackbar(error.getMessage());
                        }
                    } else {
                        dismissProgress();
                    }
                }
            });
        } else {
            uploadAudioFile();
        }
    }

    /**
     * Any one of the three audio sources counts. With none, a short pulse on the audio row is the
     * only feedback; no error text is set.
     */
    private boolean validateMediaSelected() {
        final boolean valid = audioMedia != null || audioUri != null || audioFile != null;

        if (!valid) {
            YoYo.with(Techniques.Pulse)
                    .duration(200)
                    .repeat(1)
                    .playOn(audioFileContainer);
        }

        return valid;
    }

    /**
     * Sets or clears the layout error, so a field that has been fixed loses its message. The
     * episode-number watcher also calls this on every edit.
     */
    private boolean validateEpisodeNumber() {
        final boolean empty = getTrimmedText(episodeNumberText).isEmpty();

        if (empty) {
            episodeNumberLayout.setError(getString(R.string.required));
        } else {
            episodeNumberLayout.setError(null);
        }

        return !empty;
    }

    /**
     * The && chain stops at the first failure. With an empty title, the episode-number error is
     * not refreshed and the audio row does not pulse.
     */
    private boolean validateForm() {
        return validateTitle() && validateEpisodeNumber() && validateMediaSelected();
    }

    private boolean validateTitle() {
        final boolean empty = getTrimmedText(titleText).isEmpty();

        if (empty) {
            titleLayout.setError(getString(R.string.error_title_required));
        } else {
            titleLayout.setError(null);
        }

        return !empty;
    }

    /**
     * Its order must match the spinner items, because publishEpisode looks up the selected index
     * in a fresh copy of this list.
     */
    private List<String> getEpisodeTypes() {
        return Arrays.asList(
                getString(R.string.type_full),
                getString(R.string.type_trailer),
                getString(R.string.type_bonus)
        );
    }

    /**
     * Loads on the io scheduler and fills the episode number on the main thread. It runs when the
     * view is created and after each successful publish. A value the user typed in the meantime is
     * overwritten when the load returns.
     */
    @SuppressLint("CheckResult")
    private void loadNextEpisodeNumber() {
        Single.create(this::fetchLatestEpisode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLatestEpisodeLoaded, error -> {
                    // Without the latest episode the number stays blank for the user to fill.
                });
    }

    private String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * The request runs synchronously, which is why loadNextEpisodeNumber subscribes on the io
     * scheduler. A missing body becomes an error, and an exception thrown by execute also reaches
     * that error path through Single.create; the subscriber ignores both.
     */
    private void fetchLatestEpisode(SingleEmitter<EpisodeRequest> emitter) throws Exception {
        Call<EpisodeRequest> episodesCall = restBridge.getEpisodes(
                1, 1
        );
        Response<EpisodeRequest> response = episodesCall.execute();
        final EpisodeRequest request = response.body();

        if (request != null) {
            emitter.onSuccess(request);
        } else {
            emitter.onError(new Exception());
        }
    }

    /**
     * Treats the first returned episode as the latest one. Its episode number 7 gives 8; a missing
     * number or an empty list gives 1.
     */
    private void onLatestEpisodeLoaded(EpisodeRequest request) throws Exception {
        if (request.getEpisodes().isEmpty()) {
            episodeNumberText.setText(String.valueOf(1));
        } else {
            Integer lastEpisodeNumber = request.getEpisodes().get(0).getItunesEpisode();
            final int nextEpisodeNumber = lastEpisodeNumber != null ? (lastEpisodeNumber + 1) : 1;
            episodeNumberText.setText(String.valueOf(nextEpisodeNumber));
        }

    }

    /**
     * The type "image" comes back in the result as extraMediaType and picks the artwork branch in
     * onActivityResult.
     */
    private void onArtworkClick(View view) {
        LibraryPickerActivity.start(this, "image");
    }

    /**
     * The type "audio" comes back in the result as extraMediaType and picks the audio branch in
     * onActivityResult.
     */
    private void onAudioClick(View view) {
        LibraryPickerActivity.start(this, "audio");
    }

    /**
     * Flips the more-settings section between visible and gone.
     */
    private static void toggleLayout(LinearLayout layout, View view) {
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Entry to the publish chain. The indeterminate progress shown here stays up through the image
     * upload and until publishEpisode's callback, apart from the audio upload, which uses its own
     * dialog.
     */
    private void onPublishClick(View view) {
        if (validateForm()) {
            showProgress();
            uploadImageFile();
        }
    }

    private void showAudioName(String audioName) {
        audioFileName.setText(PodcastUtils.stripM4aExtension(audioName));
    }

    private void showMediaName(String mediaName) {
        audioFileName.setText(PodcastUtils.stripM4aExtension(mediaName));
    }

    /**
     * Turns bytes into a percent and adds one. For example, 50 of 200 bytes gives 25, which is
     * shown as 26.
     */
    private void updateUploadProgress(long uploaded, long total) {
        int percent = (int) (((float) uploaded / total) * 100f);
        uploadDialog.setProgress(percent + 1);
    }

    /**
     * Revalidates on each keystroke, so the required-title error appears or clears while the user
     * types.
     */
    private final TextWatcher titleWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateTitle();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private final TextWatcher episodeNumberWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateEpisodeNumber();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    public static PublishFragment newInstance() {
        Bundle args = new Bundle();
        PublishFragment fragment = new PublishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the pick relayed by LibraryPickerActivity under code 126. A library item arrives as
     * a serialized Media under extraFileId, and a device pick arrives as the intent's data URI.
     * extraMediaType sends each one to the artwork fields or to the audio fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 126 && resultCode == Activity.RESULT_OK) {
            final Media selectedMedia = (Media) data.getSerializableExtra("extraFileId");
            final Uri selectedUri = data.getData();
            final String mediaType = data.getStringExtra("extraMediaType");

            if (selectedMedia != null) {
                switch (mediaType) {
                    case "image":
                        Glide.with(PublishFragment.this)
                                .load(selectedMedia.getUrl())
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkImage);
                        imageMedia = selectedMedia;
                        imageUri = null;
                        break;
                    case "audio":
                        audioFileName.setText(PodcastUtils.stripM4aExtension(selectedMedia.getFileName()));
                        audioMedia = selectedMedia;
                        audioUri = null;
                        audioFile = null;
                        break;
                }
            }

            // This check runs after the library-item check, so if a result carried both, the URI
            // would replace the item for that media type.
            if (selectedUri != null) {
                switch (mediaType) {
                    case "image":
                        Glide.with(PublishFragment.this)
                                .load(selectedUri)
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkImage);
                        imageUri = selectedUri;
                        imageMedia = null;
                        break;
                    case "audio":
                        // getDisplayName receives the URI's last path segment as its second
                        // argument.
                        String displayName = getDisplayName(selectedUri, selectedUri.getLastPathSegment());
                        audioFileName.setText(displayName);
                        audioUri = selectedUri;
                        audioFile = null;
                        audioMedia = null;
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_publish, container, false);

        root.findViewById(R.id.fragment_publish_artwork_container).setOnClickListener(this::onArtworkClick);
        audioFileContainer = root.findViewById(R.id.fragment_publish_audio_file_container);
        audioFileContainer.setOnClickListener(this::onAudioClick);
        titleText = root.findViewById(R.id.fragment_publish_title);
        titleText.addTextChangedListener(titleWatcher);
        titleLayout = root.findViewById(R.id.fragment_publish_title_container);
        descriptionText = root.findViewById(R.id.fragment_publish_description);
        episodeNumberLayout = root.findViewById(R.id.fragment_publish_episode_number_container);
        episodeNumberText = root.findViewById(R.id.fragment_publish_episode_number);
        episodeNumberText.addTextChangedListener(episodeNumberWatcher);
        // The episode number filter is given the range 1 to 999999, and the season filter below is
        // given 1 to 9999.
        episodeNumberText.setFilters(new InputFilter[]{new InputFilterMinMax(1, 999999)});
        seasonNumberText = root.findViewById(R.id.fragment_publish_season_number);
        seasonNumberText.setFilters(new InputFilter[]{new InputFilterMinMax(1, 9999)});
        artworkImage = root.findViewById(R.id.fragment_publish_artwork_image);
        audioFileName = root.findViewById(R.id.fragment_publish_audio_file);
        tagsText = root.findViewById(R.id.fragment_publish_tags);
        downloadableCheckBox = root.findViewById(R.id.fragment_publish_downloadable);
        explicitCheckBox = root.findViewById(R.id.fragment_publish_explicit);
        View audioFileIcon = root.findViewById(R.id.fragment_publish_audio_file_icon);
        View titleTarget = root.findViewById(R.id.fragment_publish_title_target);
        final LinearLayout moreSettingsLayout = root.findViewById(R.id.fragment_publish_more_settings);
        root.findViewById(R.id.fragment_publish_expand_settings)
                .setOnClickListener(view -> PublishFragment.toggleLayout(moreSettingsLayout, view));
        publishButton = root.findViewById(R.id.fragment_publish_button);
        publishButton.setOnClickListener(this::onPublishClick);
        // A single determinate dialog with a range of 0 to 100 is built with each view and reused
        // for every audio upload.
        uploadDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        uploadDialog.setIndeterminate(false);
        uploadDialog.setMessage(getString(R.string.uploading_please_wait));
        uploadDialog.setMax(100);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // This is the same view as audioFileContainer. Enabling CHANGING lets the row animate its
        // own size changes, for example when the file name text is replaced.
        ViewGroup audioFileRoot = root.findViewById(R.id.fragment_publish_audio_file_container);
        audioFileRoot.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        showOnboarding(titleTarget, audioFileIcon);
        episodeTypeSpinner = root.findViewById(R.id.fragment_publish_episode_type_spinner);
        episodeTypeSpinner.setItems(getEpisodeTypes());
        loadNextEpisodeNumber();

        return root;
    }

    /**
     * Delivered sticky, so a local recording posted before onStart registers this fragment still
     * arrives. Removing the event afterwards stops it from being delivered again at the next
     * registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.PublishLocalFile publishLocalFile) {
        final String localAudioName = publishLocalFile.file.getName();
        audioFile = publishLocalFile.file;
        audioUri = null;
        audioFileName.setText("");
        // The label is cleared now and given the new name 450 ms later, so the cleared label and
        // the new name show as two separate changes.
        audioFileName.postDelayed(() -> showAudioName(localAudioName), 450);
        audioMedia = null;
        EventBus.getDefault().removeStickyEvent(publishLocalFile);
    }

    /**
     * Registering here and unregistering in onStop limits bus delivery to the started state.
     * Sticky selections posted while the fragment is stopped arrive at the next start.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Selects a library item as the audio source, and the sticky event is removed after use, as
     * with a local file.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.PublishFile publishFile) {
        final String mediaName = publishFile.media.getFileName();
        audioMedia = publishFile.media;
        audioFileName.setText("");
        audioFileName.postDelayed(() -> showMediaName(mediaName), 450);
        audioUri = null;
        audioFile = null;
        EventBus.getDefault().removeStickyEvent(publishFile);
    }

}
