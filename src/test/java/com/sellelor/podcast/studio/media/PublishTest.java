/*
 * Covers the publish tab of the main screen and the library picker against the test server. A test
 * fills the form through the picker, through a PostEvent posted sticky on EventBus, or through a
 * library row's menu. publish() then sets the title and taps the button. Success shows as the
 * bottom navigation moving to the episodes tab and is checked through the bridge() API.
 * openPicker() and returnFrom() share the pick field: the picker is built from the intent main
 * recorded, and its result goes back to main for that same request.
 */
package com.sellelor.podcast.studio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.publish.LibraryPickerActivity;
import com.sellelor.podcast.studio.ui.sharing.EpisodePublishedActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.picker.LibraryPickerFragment;
import io.reactivex.plugins.RxJavaPlugins;

/** The publish form with the library picker: audio, artwork, episode number, upload, publish. */
public class PublishTest extends MediaTestCase {
    /**
     * The request recorded by the last openPicker() call; returnFrom() answers it.
     */
    private IntentForResult pick;

    private BottomNavigationView nav() {
        return main.findViewById(R.id.activity_main_bottom_navigation);
    }

    /**
     * Selecting the publish item of the bottom navigation shows the fragment tagged "publish",
     * whose view is the form.
     */
    private View openPublishTab() {
        openMain();
        nav().setSelectedItemId(R.id.bottom_nav_publish);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag("publish").requireView();
    }

    /** Opens the library picker from a field of the form. */
    private LibraryPickerActivity openPicker(View form, int field) {
        // Clicking the field makes main start the picker for a result. The test builds the picker
        // activity from the recorded intent, because Robolectric does not launch it.
        form.findViewById(field).performClick();
        pick = nextStarted(main, LibraryPickerActivity.class);
        return Robolectric.buildActivity(LibraryPickerActivity.class, pick.intent).setup().get();
    }

    private void returnFrom(LibraryPickerActivity picker) {
        // Hands the picker's result code and intent to main as the reply to pick.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void publish(View form, String title) {
        ((TextView) form.findViewById(R.id.fragment_publish_title)).setText(title);
        form.findViewById(R.id.fragment_publish_button).performClick();
    }

    private List<Episode> episodes() throws Exception {
        // The first page of up to 10 episodes; the tests take index 0 as the most recent episode.
        return bridge().getEpisodes(10, 1).execute().body().getEpisodes();
    }

    @Test
    public void publishesDeviceAudioWithLibraryArtwork() throws Exception {
        logIn(EMAIL);
        Media image = upload("cover.png", "image/png", 400);
        Media old = upload("Old.m4a", "audio/mpeg", 100);
        // Publishes an earlier episode numbered 41, so the form should offer 42.
        bridge().publishEpisode(old.getMediaGuid(), "standard", null, "Old", "", "Full", 41, null, "", true,
                "clean").execute();
        File device = new File(context.getFilesDir(), "Morning show.mp3");
        // A 5000-byte file on the device, chosen below through the picker's button rather than
        // from the library.
        Files.write(device.toPath(), new byte[5000]);
        View form = openPublishTab();
        await(() -> "42".equals(text(form, R.id.fragment_publish_episode_number)));

        // The artwork picker lists the uploaded image, and its first row is cover.png, the only
        // image.
        LibraryPickerActivity picker = openPicker(form, R.id.fragment_publish_artwork_container);
        RecyclerView list = picker.findViewById(R.id.fragment_library_picker_list);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        returnFrom(picker);

        picker = openPicker(form, R.id.fragment_publish_audio_file_container);
        // The button asks the system for an audio file. Answering that request with the device
        // file's URI makes the picker return the file, and the form shows its name.
        picker.findViewById(R.id.fragment_library_picker_fab).performClick();
        IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("audio/*", open.intent.getType());
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(device)));
        returnFrom(picker);
        assertEquals("Morning show.mp3", text(form, R.id.fragment_publish_audio_file));

        publish(form, "Pilot");
        // Publishing uploads the device file, creates the episode and switches to the episodes
        // tab.
        await(() -> nav().getSelectedItemId() == R.id.bottom_nav_episodes);
        Episode episode = episodes().get(0);
        assertEquals("Pilot", episode.getTitle());
        assertEquals(Integer.valueOf(42), episode.getItunesEpisode());
        // The episode carries the picked artwork, number 42, and the uploaded device file with its
        // name and its size of 5000 bytes.
        assertEquals(image.getMediaGuid(), episode.getImageGuid());
        Media audio = bridge().getMediaFile(episode.getMediaGuid()).execute().body().getMedia();
        assertEquals("Morning show.mp3", audio.getFileName());
        assertEquals(Long.valueOf(5000), audio.getFileSize());
        // Publishing also opens the published screen with the episode as "extraEpisode".
        Intent shared = nextStarted(main, EpisodePublishedActivity.class).intent;
        assertEquals("Pilot", ((Episode) shared.getSerializableExtra("extraEpisode")).getTitle());

        // the form then holds the next number, and a second publish takes it
        await(() -> "43".equals(text(form, R.id.fragment_publish_episode_number)));
        // A sticky PublishFile event fills the form with the old server audio, which needs no
        // upload.
        EventBus.getDefault().postSticky(new PostEvent.PublishFile(old));
        await(() -> "Old".equals(text(form, R.id.fragment_publish_audio_file)));
        publish(form, "Second");
        await(() -> nav().getSelectedItemId() == R.id.bottom_nav_episodes);
        assertEquals(Integer.valueOf(43), episodes().get(0).getItunesEpisode());
    }

    @Test
    public void emptyTitleNeverReachesTheServer() throws Exception {
        logIn(EMAIL);
        Media audio = upload("Take.m4a", "audio/mpeg", 100);
        View form = openPublishTab();
        EventBus.getDefault().postSticky(new PostEvent.PublishFile(audio));
        await(() -> "Take".equals(text(form, R.id.fragment_publish_audio_file)));
        // A title of only spaces counts as empty: the form shows the error and sends nothing, so
        // no episode exists.
        publish(form, "   ");
        settle();
        assertEquals("A title is required", String.valueOf(
                ((TextInputLayout) form.findViewById(R.id.fragment_publish_title_container)).getError()));
        assertTrue(episodes().isEmpty());
    }

    /** A recording published from the library: refused for the quota it stays, taken it goes. */
    @Test
    public void publishesLocalRecordingFromLibraryWithinQuota() throws Exception {
        logIn(EMAIL);
        // Sets a storage limit of 1000 bytes against the 2048-byte recording.
        server.setQuota(EMAIL, 1000, 1L << 30);
        File recording = localRecording("Recording 3");
        RecyclerView list = openLibrary();
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Publishing from the row's menu moves to the publish tab with the recording in the form.
        menuItem(list, 0, R.id.popup_media_publish);
        View form = main.getSupportFragmentManager().findFragmentByTag("publish").requireView();
        await(() -> "Recording 3".equals(text(form, R.id.fragment_publish_audio_file)));

        publish(form, "Pilot");
        // The upload is refused with the ratio error, and the recording stays on the device.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(context.getString(R.string.ratio_error),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertTrue(recording.exists());

        // With 1 MiB of storage the upload succeeds. The episode is created with the recording
        // stored as "Recording 3.m4a", and the local file is removed.
        server.setQuota(EMAIL, 1L << 20, 1L << 30);
        publish(form, "Pilot");
        await(() -> nav().getSelectedItemId() == R.id.bottom_nav_episodes);
        assertEquals("Recording 3.m4a", bridge().getMediaFile(episodes().get(0).getMediaGuid()).execute().body()
                .getMedia().getFileName());
        assertFalse(recording.exists());
    }

    /** The picker's page 1 shows with the loading row last while page 2 comes. */
    @Test
    public void pickerPageOneAwaitsPageTwo() throws Exception {
        logIn(EMAIL);
        // 51 images fill two pages of the picker; 51 rows with type 0 last means loading has
        // finished.
        for (int i = 0; i < 51; i++) upload("Cover " + i + ".png", "image/png", 16);
        Intent intent = new Intent(context, LibraryPickerActivity.class).putExtra("extraMediaType", "image");
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) picker.findViewById(R.id.fragment_library_picker_list)).getAdapter();
        waitUntil(() -> adapter.getItemCount() == 51 && adapter.getItemViewType(50) == 0);
        List<Integer> lastRowTypes = lastRowTypes(adapter);
        // a pull to refresh
        ((SwipeRefreshLayout.OnRefreshListener) picker.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitUntil(() -> lastRowTypes.size() == 2);
        assertEquals(Arrays.asList(1, 0), lastRowTypes);
    }

    /** Recreated, as after a rotation, the picker holds one list. */
    @Test
    public void recreatedPickerHoldsOneList() throws Exception {
        logIn(EMAIL);
        Intent intent = new Intent(context, LibraryPickerActivity.class).putExtra("extraMediaType", "image");
        ActivityController<LibraryPickerActivity> picker = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        // Recreating must not add a second list fragment next to the restored one.
        picker.recreate();
        settle();
        assertEquals(1, picker.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibraryPickerFragment).count());
    }

    /** With no episode list to read the number from, the form opens with it blank and nothing fails. */
    @Test
    public void episodeNumberUnreadableLeavesItBlank() throws Exception {
        logIn(EMAIL);
        // Episode list requests get status 500, so the next episode number cannot be read.
        answerWith("user/episodes", 500, null);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected here rather than crashing the
        // test, and the list must stay empty. reset() in the finally block restores the default
        // handler for later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            View form = openPublishTab();
            // About half a second of wall time passes, with the looper idled between sleeps, so
            // the failed request has time to come back.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                settle();
            }
            assertEquals("", text(form, R.id.fragment_publish_episode_number));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Uploads that fail take the progress down, and the recording stays until it is taken. */
    @Test
    public void failedUploadsTakeTheProgressDown() throws Exception {
        logIn(EMAIL);
        View form = openPublishTab();
        // There are no episodes yet, so the form offers 1.
        await(() -> "1".equals(text(form, R.id.fragment_publish_episode_number)));
        File recording = localRecording("Recording 2");
        EventBus.getDefault().postSticky(new PostEvent.PublishLocalFile(recording));
        await(() -> "Recording 2".equals(text(form, R.id.fragment_publish_audio_file)));

        // the recording's upload answered with an error status
        answerWith("user/media", 500, null);
        publish(form, "Pilot");
        // The progress dialog is dismissed after the failure, and the recording stays on the
        // device.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(recording.exists());

        // then new artwork, refused the same way, and then unreachable
        form.findViewById(R.id.fragment_publish_artwork_container).performClick();
        File cover = new File(context.getFilesDir(), "cover.png");
        Files.write(cover.toPath(), new byte[400]);
        shadowOf(main).receiveResult(nextStarted(main, LibraryPickerActivity.class).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cover)).putExtra("extraMediaType", "image"));
        // The image upload is refused with 500 like the recording. With the server stopped, the
        // next request cannot connect. Each time the dialog is dismissed.
        publish(form, "Pilot");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.stop();
        publish(form, "Pilot");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The recording taken but the episode refused: the retry publishes the uploaded recording. */
    @Test
    public void publishRetriedAfterTheRecordingWasTaken() throws Exception {
        logIn(EMAIL);
        View form = openPublishTab();
        await(() -> "1".equals(text(form, R.id.fragment_publish_episode_number)));
        File recording = localRecording("Recording 4");
        EventBus.getDefault().postSticky(new PostEvent.PublishLocalFile(recording));
        await(() -> "Recording 4".equals(text(form, R.id.fragment_publish_audio_file)));
        // Episode creation gets status 500 while the upload goes through, so the recording is
        // uploaded and deleted before the dialog closes.
        answerWith("user/episodes", 500, null);
        publish(form, "Pilot");
        await(() -> !recording.exists() && !ShadowDialog.getLatestDialog().isShowing());

        // Points the 500 answer at a path no request uses, so the retry's episode request
        // succeeds.
        answerWith("none", 500, null);
        publish(form, "Pilot");
        await(() -> nav().getSelectedItemId() == R.id.bottom_nav_episodes);
        // The episode's media is the recording's earlier upload, since the local file no longer
        // exists.
        assertEquals("Recording 4.m4a", bridge().getMediaFile(episodes().get(0).getMediaGuid()).execute().body()
                .getMedia().getFileName());
    }
}
