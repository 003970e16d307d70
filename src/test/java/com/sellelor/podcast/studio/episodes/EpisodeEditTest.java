/*
 * Drives EpisodeActivity against the replacement server for a freshly logged-in account.
 * openEditor fetches the episode from the server's list call, starts the editor through
 * EpisodeActivity.start, and waits until the media file progress is gone. Each test then works the
 * editor and checks one of three things: the episode the server stores, the sticky refresh event
 * left on the event bus, or that the editor stays open after each failure.
 */
package com.sellelor.podcast.studio.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeInfo;
import com.sellelor.podcast.studio.ui.episodes.episode.EpisodeActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.publish.LibraryPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class EpisodeEditTest extends EpisodesTestCase {

    /** Opens the editor as the episode list does, for the episode the list got from the server. */
    private EpisodeActivity openEditor(String email) throws Exception {
        logIn(email);
        publish(1);
        // Asks for page 1 with a page size of 20, so the editor gets the episode exactly as the
        // server's list returns it, not one the test builds itself.
        Episode episode = bridge().getEpisodes(20, 1).execute().body().getEpisodes().get(0);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        EpisodeActivity.start(list, episode);
        // start only records the intent on the launching activity. The editor is then built from
        // that recorded intent, so it receives the same extras the real call would pass.
        Intent intent = shadowOf(list).getNextStartedActivity();
        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class, intent).setup().get();
        // The media file fields checked in the tests are read only after this progress view is
        // gone.
        waitUntil(() -> activity.findViewById(R.id.fragment_episode_media_file_progress).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMediaInfoAndSavesTitleDescriptionAndArtwork() throws Exception {
        EpisodeActivity editor = openEditor("ann@example.com");
        // The guid is taken here so the saved episode can still be looked up after the editor has
        // finished.
        String guid = bridge().getEpisodes(20, 1).execute().body().getEpisodes().get(0).getEpisodeGuid();
        assertEquals("show.wav", text(editor, R.id.fragment_episode_media_file_name));
        assertEquals("02:05", text(editor, R.id.fragment_episode_media_file_duration));
        assertEquals("Episode 1", text(editor, R.id.fragment_episode_title));
        assertEquals("About 1", text(editor, R.id.fragment_episode_description));
        String image = upload("cover.png", "image/png").getMediaGuid();

        TextView title = editor.findViewById(R.id.fragment_episode_title);
        View submit = editor.findViewById(R.id.fragment_episode_button);
        // An empty title must disable the submit button. A new title is filled in before the save.
        title.setText("");
        assertFalse(submit.isEnabled());
        title.setText("New title");
        ((TextView) editor.findViewById(R.id.fragment_episode_description)).setText("New words");

        editor.findViewById(R.id.fragment_episode_artwork_container).performClick();
        Intent ask = shadowOf(editor).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), ask.getComponent().getClassName());
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, ask).setup().get();
        // A one-element array, so the lambda can store the list it finds and the lines after the
        // wait can use it.
        RecyclerView[] images = new RecyclerView[1];
        waitUntil(() -> (images[0] = picker.findViewById(R.id.fragment_library_picker_list)) != null
                && images[0].getAdapter().getItemCount() == 1);
        // Clicking the only library row sets the picker's result. The test then passes that result
        // code and intent to the editor by hand, as the reply to the intent the editor started.
        rowAt(images[0], 0).performClick();
        shadowOf(editor).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        submit.performClick();
        // The editor finishing marks a successful save. After that the server must hold the new
        // title, the new description and the uploaded artwork guid.
        waitUntil(editor::isFinishing);
        EpisodeInfo saved = bridge().getEpisodeInfo(guid).execute().body().getEpisode();
        assertEquals("New title", saved.getTitle());
        assertEquals("New words", saved.getDescription());
        assertEquals(image, saved.getImageGuid());
        assertNotNull(EventBus.getDefault().getStickyEvent(PostEvent.RefreshPublishedEpisodes.class));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheEpisode() throws Exception {
        EpisodeActivity editor = openEditor("bob@example.com");
        String guid = bridge().getEpisodes(20, 1).execute().body().getEpisodes().get(0).getEpisodeGuid();

        editor.findViewById(R.id.fragment_episode_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the episode in place: the server still returns it with no error.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(bridge().getEpisodeInfo(guid).execute().body().getError());

        editor.findViewById(R.id.fragment_episode_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(editor::isFinishing);
        // After confirming, the server answers the deleted guid with error code 104.
        assertEquals(104, (int) bridge().getEpisodeInfo(guid).execute().body().getError().getCode());
        assertNotNull(EventBus.getDefault().getStickyEvent(PostEvent.RefreshPublishedEpisodes.class));
    }

    @Test
    public void failedArtworkUploadTakesThePleaseWaitAway() throws Exception {
        EpisodeActivity editor = openEditor("cid@example.com");
        File cover = new File(context.getFilesDir(), "cover.png");
        Files.write(cover.toPath(), new byte[] {1, 2, 3});
        editor.findViewById(R.id.fragment_episode_artwork_container).performClick();
        // The artwork pick is simulated by returning a file URI with the image media type as the
        // picker's result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cover)).putExtra("extraMediaType", "image"));

        // A server error status, an error reply, then no server at all.
        for (int attempt = 0; attempt < 3; attempt++) {
            // Each answerWith call replaces the root handler, so the error reply of attempt 1
            // takes the place of the 500 from attempt 0. On attempt 2 the server is stopped, so
            // the connection itself fails.
            if (attempt == 0) answerWith("user/media", 500, null);
            if (attempt == 1) answerWith("user/media", 200, "{\"status\":\"error\",\"error\":{\"code\":1,\"message\":\"Bad file\"}}");
            if (attempt == 2) server.stop();
            editor.findViewById(R.id.fragment_episode_button).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Each submit must show a progress dialog. Once the upload fails the dialog must be
            // dismissed while the editor stays open.
            assertTrue(progress.isShowing());
            waitUntil(() -> !progress.isShowing());
            assertFalse(editor.isFinishing());
        }
    }
}
