/*
 * Drives the solo recording screen. A button press checks audio permissions, picks a label for the
 * output file, asks before reusing an existing file, then starts the recorder and switches the
 * visible controls into recording mode. The recorder reports level and elapsed seconds through
 * updateElapsed, which feeds the meter and the timer text. Pausing dims the meter and timer in a
 * half-second blink driven by uiHandler until resume or stop cancels it. Stopping opens a dialog
 * whose outcomes all reset the controls and post a media-library refresh, and recordingLabel
 * carries the chosen label from the start of a recording to its review.
 */
package com.sellelor.podcast.studio.ui.record;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.group.CoCastActivity;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.util.Random;

import onboarding.ShowcaseHelper;

import org.greenrobot.eventbus.EventBus;

import permission.PermissionHelper;

import app.util2.AnalyticsLogger;
import app.util2.PodcastUtils;

import ui.fragments.BaseFragment;

public class RecordFragment extends BaseFragment {

    /**
     * Blinks the meter and timer while paused. Message 1 shows them at full alpha and queues
     * message 0, and message 0 dims them and queues message 1, each 500 ms later, so one blink
     * cycle takes a second. The loop ends only when removeCallbacksAndMessages clears the queue,
     * or when an exception skips the re-send.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                boolean fullAlpha = msg.what == 1;
                int visibility = fullAlpha ? View.VISIBLE : View.INVISIBLE;
                applyLevelAlpha(visibility);
                sendEmptyMessageDelayed(fullAlpha ? 0 : 1, 500);  // toggle
            } catch (Exception ignored) {
            }
        }
    };

    private ViewGroup okayContainer;
    private ViewGroup pauseContainer, resumeContainer;
    private ViewGroup hintsContainer;
    private Button recordWithFriendsButton, recordAloneButton;
    private AudioLevelView levelMeter;
    private TextView elapsedText, statusText;
    private PermissionHelper permissions;
    /**
     * Created once in onCreate against the application context, and stopped in onDestroy if a
     * recording is still active.
     */
    private AudioRecorderWrapper recorder;
    /**
     * Label of the file being recorded: set in startRecording, replaced by a random one if the
     * overwrite is declined, and read again after stop to rebuild the file for review.
     */
    private String recordingLabel;

    public RecordFragment() {
    }

    public static RecordFragment newInstance() {
        Bundle args = new Bundle();
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the recorder independent of the hosting activity.
        recorder = new AudioRecorderWrapper(requireContext().getApplicationContext());
        // Request code 23 ties the system result back to this helper through
        // onRequestPermissionsResult. From Android 13 the system never grants
        // WRITE_EXTERNAL_STORAGE, and the app-specific recordings folder needs no permission there.
        permissions = new PermissionHelper(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
    }

    @Nullable
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record, container, false);
        levelMeter = v.findViewById(R.id.fragment_record_level_meter);
        elapsedText = v.findViewById(R.id.fragment_record_progress);
        statusText = v.findViewById(R.id.fragment_record_status);
        hintsContainer = v.findViewById(R.id.fragment_record_hints);
        recordWithFriendsButton = v.findViewById(R.id.fragment_record_record_with_friends);
        recordAloneButton = v.findViewById(R.id.fragment_record_record_alone);
        okayContainer = v.findViewById(R.id.fragment_record_okay_button);
        pauseContainer = v.findViewById(R.id.fragment_record_pause_button);
        resumeContainer = v.findViewById(R.id.fragment_record_resume_button);
        // Okay and pause stay hidden until beginRecording shows them.
        okayContainer.setVisibility(View.GONE);
        pauseContainer.setVisibility(View.GONE);
        recordWithFriendsButton.setOnClickListener(this::onRecordWithFriendsClicked);
        recordAloneButton.setOnClickListener(clicked -> onRecordAloneClicked(v, clicked));
        okayContainer.setOnClickListener(clicked -> onOkayClicked(v, clicked));
        // Pause and resume require API 24 (N), so on older devices both buttons only show a
        // not-supported snackbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pauseContainer.setOnClickListener(this::onPauseClicked);
            resumeContainer.setOnClickListener(this::onResumeClicked);
        } else {
            pauseContainer.setOnClickListener(this::onUnsupportedClicked);
            resumeContainer.setOnClickListener(this::onUnsupportedClicked);
        }
        ViewGroup recordContainer = v.findViewById(R.id.fragment_record_container);
        // Animates the layout shifts caused by the visibility changes below. getLayoutTransition()
        // is null unless the layout itself declares one, so fragment_record_container must keep
        // its layout transition.
        recordContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        return v;
    }

    private void onRecordWithFriendsClicked(View v) {
        // With permissions already held, the group recording screen opens at once. Otherwise it
        // opens only from the grant callback, and the denied, rationale and permanently-denied
        // cases do nothing.
        if (permissions.hasPermissions()) {
            CoCastActivity.Companion.start(requireContext());
        } else {
            permissions.requestPermissions(new PermissionHelper.Callback() {
                @Override
                public void onDenied(String[] denied) {
                }

                @Override
                public void onGranted() {
                    CoCastActivity.Companion.start(requireContext());
                }

                @Override
                public void onRationaleNeeded() {

                }

                @Override
                public void onPermanentlyDenied() {

                }
            });
        }
    }

    // The screen-on flag is kept on the fragment's root view, not on the clicked button.
    private void onRecordAloneClicked(View root, View clicked) {
        // Same flow as the group button, but it starts a local recording. The screen is kept on
        // even while startRecording is still showing its overwrite dialog.
        if (permissions.hasPermissions()) {
            startRecording();
            root.setKeepScreenOn(true);
        } else {
            permissions.requestPermissions(new PermissionHelper.Callback() {
                @Override
                public void onDenied(String[] denied) {
                }

                @Override
                public void onGranted() {
                    startRecording();
                    root.setKeepScreenOn(true);
                }

                @Override
                public void onRationaleNeeded() {

                }

                @Override
                public void onPermanentlyDenied() {

                }
            });
        }
    }

    /**
     * stopRecording ends the recording and opens the review dialog; the keep-screen-on flag set at
     * start is cleared here.
     */
    private void onOkayClicked(View root, View clicked) {
        stopRecording();
        root.setKeepScreenOn(false);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private void onPauseClicked(View v) {
        pauseRecording();
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private void onResumeClicked(View v) {
        resumeRecording();
    }

    private void onUnsupportedClicked(View v) {
        showSnackbar(getString(R.string.not_supported));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to the helper only once onCreate has created it, so its callback can
        // fire.
        if (this.permissions != null) {
            this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued blink messages so the handler never touches views of a destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screen ends a running recording, which keeps what was recorded so far.
        if (AudioRecorderWrapper.isActive()) {
            recorder.stop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showOnboarding();
    }

    /**
     * Hides record-alone, shows okay and resume, and sends message 0, so the blink starts on the
     * dimmed 0.4 step.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void pauseRecording() {
        recorder.pause();
        levelMeter.stopScrolling();
        recordAloneButton.setVisibility(View.GONE);
        okayContainer.setVisibility(View.VISIBLE);
        pauseContainer.setVisibility(View.GONE);
        resumeContainer.setVisibility(View.VISIBLE);
        statusText.setText(R.string.paused);

        uiHandler.sendEmptyMessage(0);
    }

    private void onOverwriteConfirmed(DialogInterface dialog, int which) {
        beginRecording(recordingLabel);
    }

    private void onOverwriteDeclined(DialogInterface dialog, int which) {
        // Declining the overwrite records under a random label from 0 to 99999, for example
        // "4821", instead of the proposed one; recordingLabel follows it for the review.
        beginRecording(recordingLabel = String.valueOf(new Random().nextInt(100000)));
    }

    /**
     * Asks PodcastUtils for the next label. If the recorder's file for it already exists, a yes/no
     * dialog appears: yes keeps the label, and no switches to a random one. Otherwise recording
     * begins at once. The dialog does not block, so in that case recording starts later from a
     * button callback, not from this method.
     */
    private void startRecording() {
        recordingLabel = PodcastUtils.nextRecordingLabel(getContext());
        if (recorder.createOutputFile(recordingLabel).exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), R.style.AppCompatAlertDialogStyle));
            builder.setMessage(getString(R.string.overwrite_recording))
                    .setPositiveButton(android.R.string.yes, this::onOverwriteConfirmed)
                    .setNegativeButton(android.R.string.no, this::onOverwriteDeclined)
                    .show();
        } else {
            beginRecording(recordingLabel);
        }
    }

    /**
     * Returns every control to its idle state: record buttons and hints shown, action buttons,
     * timer and status hidden, and the timer text back to "00:00".
     */
    @SuppressLint("SetTextI18n")
    private void resetViews() {
        recordWithFriendsButton.setVisibility(View.VISIBLE);
        recordAloneButton.setVisibility(View.VISIBLE);
        okayContainer.setVisibility(View.GONE);
        pauseContainer.setVisibility(View.GONE);
        resumeContainer.setVisibility(View.GONE);
        hintsContainer.setVisibility(View.VISIBLE);
        recordWithFriendsButton.setVisibility(View.VISIBLE);
        elapsedText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        statusText.setText("");
        elapsedText.setText("00:00");
    }

    /**
     * Forces full alpha because the blink may have stopped on the dimmed step, then clears any
     * queued blink message so the blink does not restart.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void resumeRecording() {
        recorder.resume();
        levelMeter.startScrolling();
        recordAloneButton.setVisibility(View.GONE);
        okayContainer.setVisibility(View.VISIBLE);
        pauseContainer.setVisibility(View.VISIBLE);
        resumeContainer.setVisibility(View.GONE);
        statusText.setText(R.string.recording);

        applyLevelAlpha(View.VISIBLE);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs only when review is chosen. The length parameter is the timer text as displayed, for
     * example "01:05" for 65 seconds. The event is "first_recording" when hasNoRecordings is true
     * and "recording_saved" otherwise. Counts and timestamps then go to Intercom as user
     * attributes, all read before saveRecordTimestamp runs at the end.
     */
    private void reportRecordingSaved() {
        Bundle bundle = new Bundle();
        bundle.putLong("total_number_of_recordings", PodcastUtils.getRecordingCount(getContext()));
        bundle.putString("length_of_recording", elapsedText.getText().toString());

        if (PodcastUtils.hasNoRecordings(getContext())) {
            // first recording
            AnalyticsLogger.logEventWithParams(getContext(), "first_recording", bundle);
        } else {
            AnalyticsLogger.logEventWithParams(getContext(), "recording_saved", bundle);
        }

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withCustomAttribute("recordings_total_count",
                        PodcastUtils.getRecordingCount(getContext()))
                .withCustomAttribute("recordings_published_count",
                        PodcastUtils.getPublishCount(getContext()))
                .withCustomAttribute("recordings_unpublished_count",
                        PodcastUtils.getUnPublishCount(getContext()))
                .withCustomAttribute("recordings_last_published_at",
                        PodcastUtils.getPublishTimestamp(getContext()))
                .withCustomAttribute("recordings_last_recorded_at",
                        PodcastUtils.getRecordTimestamp(getContext()))
                .withCustomAttribute("android_recording_app_version",
                        "1.38")
                .build();
        Intercom.client().updateUser(userAttributes);
        PodcastUtils.saveRecordTimestamp(getContext());
    }


    private void applyLevelAlpha(int visibility) {
        // Maps VISIBLE to 1.0 and any other value to 0.4. The views stay visible; only their alpha
        // changes.
        float alpha = visibility == View.VISIBLE ? 1.0f : 0.4f;
        levelMeter.setAlpha(alpha);
        elapsedText.setAlpha(alpha);
    }

    /**
     * Resets the controls, deletes the recorder's output, and posts a sticky refresh, which
     * EventBus keeps and also delivers to subscribers that register later.
     */
    private void onDeleteChosen(DialogInterface dialog, int which) {
        resetViews();
        recorder.deleteOutput();
        EventBus.getDefault().postSticky(new PostEvent.RefreshMediaLibrary());
    }

    /**
     * Besides the sticky refresh, posts a non-sticky tab switch carrying the file rebuilt from
     * recordingLabel, then reports the saved recording.
     */
    private void onReviewChosen(DialogInterface dialog, int which) {
        resetViews();
        EventBus.getDefault().postSticky(new PostEvent.RefreshMediaLibrary());

        EventBus.getDefault().post(new PostEvent.SwitchToMediaLibraryTab(
                recorder.createOutputFile(recordingLabel)
        ));
        reportRecordingSaved();
    }

    /**
     * Back or an outside tap keeps the file like review does, but it neither switches tabs nor
     * reports analytics.
     */
    private void onReviewCancelled(DialogInterface dialog) {
        resetViews();
        EventBus.getDefault().postSticky(new PostEvent.RefreshMediaLibrary());
    }

    /**
     * Called by the recorder with a level and the elapsed seconds. Each call adds one sample to the
     * meter.
     */
    private void updateElapsed(int level, long elapsedSeconds) {
        // formatElapsedTime gives MM:SS under an hour, for example 65 becomes "01:05", and H:MM:SS
        // from an hour on, for example 3725 becomes "1:02:05".
        elapsedText.setText(DateUtils.formatElapsedTime(elapsedSeconds));
        levelMeter.addLevel(level);
    }

    /**
     * Highlights the record-alone button only once, keyed by "SHOW_RECORDING_BUTTON".
     * SettingsFragment clears that flag through ShowcaseHelper.resetAll.
     */
    private void showOnboarding() {
        ShowcaseHelper.showOnce(getActivity(), "SHOW_RECORDING_BUTTON",
                TapTarget.forView(recordAloneButton,
                        getString(R.string.onboarding_recording),
                        getString(R.string.onboarding_recording_desc))
                        .tintTarget(false)
                        .drawShadow(true)
                        .outerCircleAlpha(1.00f), recordAloneButton);
    }

    private void beginRecording(String fileLabel) {
        // If start throws, only an error snackbar appears and the idle controls stay as they are.
        // Logging and the switch to recording mode happen only after a successful start.
        try {
            recorder.start(fileLabel, this::updateElapsed);
        } catch (Exception e) {
            showSnackbar(getString(R.string.error_recording));
            return;
        }
        AnalyticsLogger.logEvent(getContext(), "recording_started");
        levelMeter.startScrolling();
        recordWithFriendsButton.setVisibility(View.GONE);
        recordAloneButton.setVisibility(View.GONE);
        okayContainer.setVisibility(View.VISIBLE);
        pauseContainer.setVisibility(View.VISIBLE);
        resumeContainer.setVisibility(View.GONE);

        hintsContainer.setVisibility(View.GONE);
        recordWithFriendsButton.setVisibility(View.GONE);
        elapsedText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.recording);
    }

    /**
     * Stop can come from the paused state, so full alpha is restored and the blink cancelled
     * before the dialog offers review, delete or cancel.
     */
    private void stopRecording() {
        recorder.stop();
        levelMeter.stopScrolling();
        levelMeter.clearLevels();

        applyLevelAlpha(View.VISIBLE);
        uiHandler.removeCallbacksAndMessages(null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                        R.style.AppCompatAlertDialogStyle));
        builder.setTitle(R.string.done_recording);

        builder.setMessage(getString(R.string.review_audio))
                .setPositiveButton(R.string.review, this::onReviewChosen)
                .setOnCancelListener(this::onReviewCancelled)
                .setNegativeButton(R.string.delete, this::onDeleteChosen)
                .show();
    }
}
