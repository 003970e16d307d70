/*
 * Exercises the media library tab of the main screen against the test server. Each test logs in
 * and seeds server media with upload() and device recordings with localRecording(). It then opens
 * the tab and reads the list rows and the detail panel of MediaLibraryFragment, checking results
 * on the server through the bridge() API. The cases cover play, rename and delete, a quota refusal
 * of an upload, opening an image, paging up to the last page, a refused delete, and releasing the
 * player when the screen is destroyed.
 */
package com.sellelor.podcast.studio.media;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.library.ImageViewerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.library.MediaLibraryFragment;

/** The media library: local recordings and server media, their actions, paging. */
public class MediaLibraryTest extends MediaTestCase {

    /**
     * Ids are looked up in the fragment's whole view, which holds both the list and the detail
     * panel of the selected row.
     */
    private View panel(int id) {
        return page(MediaLibraryFragment.class).requireView().findViewById(id);
    }

    private String panelText(int id) {
        return text(page(MediaLibraryFragment.class).requireView(), id);
    }

    /**
     * The first page of up to 50 audio items as the server lists them, used to check what the app
     * changed on the server.
     */
    private List<Media> serverMedia() throws Exception {
        return bridge().getMediaLibrary("audio", 50, 1).execute().body().getMedia();
    }

    /**
     * Checked exceptions are wrapped so that this method can be called inside a waitUntil
     * condition lambda.
     */
    private long bandwidthUsed() {
        try {
            return bridge().getUser().execute().body().getUser().getQuota().getBandwidth().getUsed();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listsLocalAndServerMediaThenPlaysRenamesAndDeletes() throws Exception {
        logIn(EMAIL);
        upload("Interview.m4a", "audio/mpeg", 3000);
        localRecording("Recording 7");
        RecyclerView list = openLibrary();
        await(() -> "Interview".equals(rowName(list, 1)));
        // The local recording is row 0 and the uploaded file is row 1; the clicks below rely on
        // those positions.
        assertEquals("Recording 7", rowName(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Selecting a local row shows it as not uploaded in the panel.
        assertEquals("Not uploaded", panelText(R.id.fragment_media_library_status));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Interview", panelText(R.id.fragment_media_library_name));
        // Selecting a server row starts playback, which the pause icon shows.
        assertEquals(View.VISIBLE, panel(R.id.fragment_media_library_pause_icon).getVisibility());
        // playing streams the stored bytes with the session cookie: the server counts them
        waitUntil(() -> bandwidthUsed() >= 3000);

        panel(R.id.fragment_media_library_edit_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_file_text)).setText("Interview final");
        clickDialog(BUTTON_POSITIVE);
        // The rename goes to the server and the row then refreshes; the server list confirms the
        // new name.
        await(() -> "Interview final".equals(rowName(list, 1)));
        assertEquals("Interview final", serverMedia().get(0).getFileName());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        panel(R.id.fragment_media_library_delete).performClick();
        clickDialog(BUTTON_POSITIVE);
        // After the delete only the local recording is left, so the list has one row.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(serverMedia().isEmpty());
    }

    @Test
    public void uploadOverQuotaShowsUpgradeAndKeepsTheRecording() throws Exception {
        logIn(EMAIL);
        // The storage limit of 1000 bytes is below the 2048-byte recording, while bandwidth is 1
        // GiB (1L << 30). The upload is therefore refused with the ratio error, and the file stays
        // on the device.
        server.setQuota(EMAIL, 1000, 1L << 30);
        File recording = localRecording("Recording 2");
        RecyclerView list = openLibrary();
        await(() -> list.findViewHolderForAdapterPosition(0) != null);

        menuItem(list, 0, R.id.popup_media_upload);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(context.getString(R.string.ratio_error), text(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), android.R.id.message));
        assertTrue(recording.exists());

        // Raising storage to 1 MiB (1L << 20) lets the 2048 bytes in. The library then removes the
        // local file and lists the server copy under the same row name, stored with its ".m4a"
        // extension.
        server.setQuota(EMAIL, 1L << 20, 1L << 30);
        menuItem(list, 0, R.id.popup_media_upload);
        await(() -> !recording.exists() && "Recording 2".equals(rowName(list, 0)));
        assertEquals("Recording 2.m4a", serverMedia().get(0).getFileName());
    }

    @Test
    public void imageOpensFullScreen() throws Exception {
        logIn(EMAIL);
        Media image = upload("cover.png", "image/png", 500);
        openLibrary();
        // The event carries the image, and the main screen answers it by starting the viewer with
        // the image's URL as "extraUrl". A click on the image closes the viewer.
        EventBus.getDefault().post(new PostEvent.SwitchToMediaLibraryTab(image));
        Intent intent = nextStarted(main, ImageViewerActivity.class).intent;
        assertEquals(image.getUrl(), intent.getStringExtra("extraUrl"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.activity_image_viewer_image).performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * Two pages of server media and a local recording: page 1 shows with the loading row last
     * while page 2 comes, and no page past the last is asked.
     */
    @Test
    public void pagesEndWithLocalRecordingPresent() throws Exception {
        logIn(EMAIL);
        // 51 server items plus one recording make 52 rows. Row 51 having type 0 means the loading
        // row (type 1) is gone, so every page has arrived.
        for (int i = 0; i < 51; i++) upload("Take " + i + ".m4a", "audio/mpeg", 16);
        localRecording("Recording 1");
        RecyclerView list = openLibrary();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        waitUntil(() -> adapter.getItemCount() == 52 && adapter.getItemViewType(51) == 0);
        List<Integer> lastRowTypes = lastRowTypes(adapter);
        // Refreshing reloads from page 1. The observer records the last row type on each
        // whole-list change: first 1 while page 2 is pending, then 0.
        EventBus.getDefault().postSticky(new PostEvent.RefreshMediaLibrary());
        waitUntil(() -> lastRowTypes.size() == 2);
        assertEquals(Arrays.asList(1, 0), lastRowTypes);

        // Scrolling to the end and waiting 1.5 s must bring no further change; a third entry would
        // mean another page was requested past the last one.
        list.scrollToPosition(51);
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(1, 0), lastRowTypes);
    }

    /** A delete the server refuses leaves the media listed and the list usable. */
    @Test
    public void refusedDeleteKeepsTheList() throws Exception {
        logIn(EMAIL);
        upload("Interview.m4a", "audio/mpeg", 3000);
        RecyclerView list = openLibrary();
        await(() -> "Interview".equals(rowName(list, 0)));
        // Delete requests under user/media/ now get status 500.
        answerWith("user/media/", 500, null);
        menuItem(list, 0, R.id.popup_media_delete);
        clickDialog(BUTTON_POSITIVE);
        await(() -> "Interview".equals(rowName(list, 0)));
        // After the refusal the progress is hidden and pull to refresh works again, so the list
        // stays usable.
        assertEquals(View.GONE, panel(R.id.fragment_media_library_progress).getVisibility());
        assertTrue(panel(R.id.fragment_media_library_swipe_to_refresh).isEnabled());
    }

    /** Leaving the main screen releases the library's player: its playback thread ends. */
    @Test
    public void playerReleasedWithTheScreen() throws Exception {
        logIn(EMAIL);
        // Playback threads that existed before are subtracted, which leaves exactly the one the
        // library's player made.
        Set<Thread> before = playbackThreads();
        openLibrary();
        Set<Thread> mine = playbackThreads();
        mine.removeAll(before);
        assertEquals(1, mine.size());
        // Destroys the screen here and clears controller, so that closeMain() does not destroy it
        // a second time.
        controller.pause().stop().destroy();
        controller = null;
        // The player's thread ending shows that the player was released together with the screen.
        waitUntil(() -> !mine.iterator().next().isAlive());
    }

    /**
     * Collects the live threads that carry the player's playback thread name.
     */
    private static Set<Thread> playbackThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().equals("ExoPlayer:Playback")) threads.add(t);
        return threads;
    }
}
