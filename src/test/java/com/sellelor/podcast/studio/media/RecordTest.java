/*
 * Drives the RecordFragment page of the main screen through solo recordings in Robolectric. Each
 * test logs in, opens main and taps record alone. It then reads the recorder's output path by
 * reflection and writes bytes there, so later steps find a real file. The shared recordView field
 * is set by clickRecord and read by status, so clickRecord must run before any status check. The
 * tests cover the pause and resume buttons with their status text, the discard and keep dialogs
 * after stopping, a clash with an existing recording's name, and destroying the activity while
 * paused.
 */
package com.sellelor.podcast.studio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.record.AudioLevelView;
import com.sellelor.podcast.studio.ui.record.AudioRecorderWrapper;
import com.sellelor.podcast.studio.ui.record.RecordFragment;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.library.MediaLibraryFragment;

/** Recording alone: record with the level meter, pause, resume, stop, then review or delete. */
public class RecordTest extends MediaTestCase {

    /**
     * Root view of the RecordFragment page, refreshed by each clickRecord; null until the first
     * call.
     */
    private View recordView;

    /**
     * Looks the RecordFragment page up afresh on each call, so recordView matches the fragment
     * currently shown, then taps the solo record button.
     */
    private void clickRecord() {
        recordView = page(RecordFragment.class).requireView();
        recordView.findViewById(R.id.fragment_record_record_alone).performClick();
    }

    /** The file the recorder writes to. */
    private static File recorded() throws Exception {
        // AudioRecorder keeps its MediaRecorder in a private field; reading it from the singleton
        // lets the Robolectric shadow return the output path that was set on it.
        Field field = AudioRecorder.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        File out = new File(shadowOf((MediaRecorder) field.get(AudioRecorder.getInstance())).getOutputPath());
        // Robolectric's MediaRecorder writes nothing: the device's recorder would fill this file.
        Files.write(out.toPath(), new byte[4096]);
        return out;
    }

    private String status() {
        return text(recordView, R.id.fragment_record_status);
    }

    @Test
    public void recordPauseResumeStopAndDelete() throws Exception {
        logIn(EMAIL);
        openMain();
        clickRecord();
        File out = recorded();
        // With no earlier recording on disk, the first take is named Recording 1 in the recordings
        // folder.
        assertEquals(new File(recordings(), "Recording 1.m4a"), out);
        assertEquals("Recording", status());
        AudioLevelView meter = recordView.findViewById(R.id.fragment_record_level_meter);
        // Polls until the meter has drawn at least one level, so pausing happens on a recording
        // that is really running.
        waitUntil(() -> meter.getEnd() >= 1);

        recordView.findViewById(R.id.fragment_record_pause_button).performClick();
        assertEquals("Paused", status());
        assertEquals(View.VISIBLE, recordView.findViewById(R.id.fragment_record_resume_button).getVisibility());
        recordView.findViewById(R.id.fragment_record_resume_button).performClick();
        assertEquals("Recording", status());

        recordView.findViewById(R.id.fragment_record_okay_button).performClick();
        // The okay button stops and raises a dialog whose negative answer discards the take: the
        // file is deleted and the record button shows again.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(out.exists());
        assertEquals(View.VISIBLE, recordView.findViewById(R.id.fragment_record_record_alone).getVisibility());
    }

    /** Overwrite declined: the new label is recorded, and it is that file the review opens. */
    @Test
    public void reviewAfterOverwriteDeclinedOpensTheNewRecording() throws Exception {
        logIn(EMAIL);
        localRecording("Recording 1");
        openMain();
        clickRecord();
        // Recording 1 already exists, so starting asks whether to overwrite; declining makes the
        // recorder use a name made only of digits, as the regex checks.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        File out = recorded();
        assertTrue(out.getName().matches("\\d+\\.m4a"));
        recordView.findViewById(R.id.fragment_record_okay_button).performClick();
        // This time the positive answer keeps the take and opens the media library.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        View library = page(MediaLibraryFragment.class).requireView();
        // The library shows recordings by name without the .m4a extension.
        String label = out.getName().replace(".m4a", "");
        assertEquals(View.VISIBLE, library.findViewById(R.id.fragment_media_library_control_panel).getVisibility());
        assertEquals(label, text(library, R.id.fragment_media_library_name));
        RecyclerView list = library.findViewById(R.id.fragment_media_library_list);
        // Two rows, the earlier Recording 1 and the new take; settle lets the list lay out before
        // row 0, which must be the new take, is read.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(label, rowName(list, 0));
    }

    /**
     * On Android 13 and later, where storage access is never granted, recording starts; the screen closed
     * while it is paused ends it, kept, and the meter stops blinking.
     */
    @Test
    public void closingWhilePausedEndsTheRecording() throws Exception {
        logIn(EMAIL);
        openMain();
        // Write permission is denied after main opens and before the tap, so recording starts down
        // that path.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRecord();
        File out = recorded();
        recordView.findViewById(R.id.fragment_record_pause_button).performClick();
        // uiHandler is private; the Handler is kept so its queued blink messages can still be
        // checked after the fragment is destroyed.
        Field blink = RecordFragment.class.getDeclaredField("uiHandler");
        blink.setAccessible(true);
        Handler handler = (Handler) blink.get(page(RecordFragment.class));

        // The shared controller is taken through pause, stop and destroy to close the screen, then
        // cleared because its activity is gone.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(AudioRecorderWrapper.isActive());
        assertFalse(handler.hasMessages(0) || handler.hasMessages(1));
        assertTrue(out.exists());
    }
}
