/*
 * Tests the main screen's episodes tab and the stats episode picker against the replacement
 * server. openEpisodesTab marks the showcase as shown, builds MainActivity through a controller
 * kept in a field, waits for the main progress to go, switches to the episodes tab, and stores its
 * RecyclerView in list once enough rows are in. Row 0 of that list is the podcast header, so the
 * nth episode in server order sits at row n. closeMain tears the controller down after each test.
 */
package com.sellelor.podcast.studio.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.ui.episodes.episode.EpisodeActivity;
import com.sellelor.podcast.studio.ui.episodes.podcast.PodcastActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.stats.EpisodePickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.util2.PodcastUtils;

public class EpisodeListTest extends EpisodesTestCase {
    /**
     * Kept so tests can pause, stop and restart the main activity, and so closeMain can destroy
     * it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Assigned inside waitUntil conditions; the tests read rows from it after the wait.
     */
    private RecyclerView list;

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the episodes tab of the main screen and waits for its first rows. */
    private MainActivity openEpisodesTab(int rows) {
        // Called before the activity is built, so the main screen starts with the showcase already
        // marked as shown.
        PodcastUtils.markShowcaseShown(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        main.findNavigationView(R.id.bottom_nav_episodes).performClick();
        // rows counts adapter items, the header included. A value of 0 only waits for the list to
        // exist.
        waitUntil(() -> (list = main.findViewById(R.id.fragment_episode_list_list)) != null
                && list.getAdapter().getItemCount() >= rows);
        return main;
    }

    private Intent sharedIntent(MainActivity main) {
        // A share arrives as a chooser intent. The ACTION_SEND intent whose text is checked
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void headerAndEpisodesPagedToTheEnd() throws Exception {
        logIn("ann@example.com");
        publish(41);
        openEpisodesTab(41);

        View header = rowAt(list, 0);
        assertEquals("Test Podcaster", text(header, R.id.item_podcast_header_title));
        assertEquals("by Test Podcaster", text(header, R.id.item_podcast_header_artist));
        assertEquals("41 episodes", text(header, R.id.item_podcast_header_episodes));
        // Newest first: row 1 holds the last episode published.
        assertEquals("Episode 41", text(rowAt(list, 1), R.id.item_episode_name));
        // Pages 1 and 2 are in, page 3 not yet: the last episode of page 2 is shown, not hidden by the loading row.
        assertEquals("Episode 2", text(rowAt(list, 40), R.id.item_episode_name));

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // With pages of 20, the 41 episodes fill pages 1 and 2 with 40, and page 3 holds only
        // Episode 1. The wait ends when the last item's view type is 0, that is, an episode row
        // rather than the loading row. The 42 items are then the header plus all 41 episodes.
        waitUntil(() -> adapter.getItemViewType(adapter.getItemCount() - 1) == 0);
        assertEquals(42, adapter.getItemCount());
        assertEquals("Episode 1", text(rowAt(list, 41), R.id.item_episode_name));
    }

    @Test
    public void refreshWhileAPageIsOnItsWayStartsAgainFromTheFirstPage() throws Exception {
        logIn("ann@example.com");
        publish(41);
        openEpisodesTab(41);
        // Binding row 40 requests page 3 and the refresh is posted while the server's lock is
        // held. Both are queued before any answer, and once the lock is released the list must be
        // rebuilt from page 1.
        synchronized (server) {
            // The server holds its answers: scrolling down asks for page 3, then an edit's refresh arrives.
            rowAt(list, 40);
            EventBus.getDefault().postSticky(new PostEvent.RefreshPublishedEpisodes());
        }
        waitUntil(() -> list.getAdapter().getItemCount() >= 41);
        assertEquals("Episode 41", text(rowAt(list, 1), R.id.item_episode_name));
        // Row 20 is Episode 22 (41 minus 19), which shows that no page 3 rows are mixed in at the
        // top after the refresh.
        assertEquals("Episode 22", text(rowAt(list, 20), R.id.item_episode_name));
    }

    @Test
    public void profileErrorStatusStillEndsTheLoading() throws Exception {
        logIn("ann@example.com");
        // The profile call fails with status 500 and no body. The tab must still hide its progress
        // and re-enable its refresh view.
        answerWith("profiles", 500, null);
        MainActivity main = openEpisodesTab(0);
        waitUntil(() -> main.findViewById(R.id.fragment_episode_list_progress).getVisibility() == View.GONE
                && main.findViewById(R.id.fragment_episode_list_refresh).isEnabled());
    }

    @Test
    public void sharesThePodcastAndAnEpisodeAndShowsThePodcastEditorsSave() throws Exception {
        logIn("ann@example.com");
        List<String> guids = publish(1);
        MainActivity main = openEpisodesTab(2);
        // The expected podcast link is the server base URL with its v2 path replaced by
        // podcasts/ann.
        String podcastUrl = server.baseUrl().replace("v2/", "podcasts/ann");

        rowAt(list, 0).findViewById(R.id.item_podcast_header_share).performClick();
        assertEquals("Listen to my podcast Test Podcaster: " + podcastUrl,
                sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));

        rowAt(list, 1).findViewById(R.id.item_episode_more).performClick();
        clickPopupItem(R.id.popup_nav_share);
        // An episode's link is the podcast link, a slash, and the episode's guid.
        assertEquals("Listen to Test Podcaster: " + podcastUrl + "/" + guids.get(0),
                sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));

        rowAt(list, 0).findViewById(R.id.item_podcast_header_more).performClick();
        clickPopupItem(R.id.popup_nav_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(PodcastActivity.class.getName(), edit.getComponent().getClassName());
        // Main is paused and stopped as it would be behind the editor, so restart and resume below
        // go through its return path.
        controller.pause().stop();
        PodcastActivity editor = Robolectric.buildActivity(PodcastActivity.class, edit).setup().get();
        waitUntil(() -> editor.findViewById(R.id.activity_podcast_save).isEnabled());
        ((TextView) editor.findViewById(R.id.activity_podcast_title)).setText("Night Talk");
        editor.findViewById(R.id.activity_podcast_save).performClick();
        waitUntil(editor::isFinishing);
        controller.restart().resume();
        // Two items, the header and the one episode; the header must show the title that was saved
        // in the editor.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Night Talk", text(rowAt(list, 0), R.id.item_podcast_header_title));
    }

    @Test
    public void episodeOpensInThePlayerAppAndInTheEditor() throws Exception {
        logIn("ann@example.com");
        String guid = publish(1).get(0);
        MainActivity main = openEpisodesTab(2);

        rowAt(list, 1).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        // Tapping a row passes the episode to a player app through an action intent. The episode
        // data is a string that contains its guid, and a flag asks for playback to start.
        assertEquals("com.sellelor.SelleLor.Dev.LAUNCH_PLAYER", player.getAction());
        assertTrue(player.getStringExtra("extEpisodeData").contains(guid));
        assertTrue(player.getBooleanExtra("extraStartPlaying", false));

        rowAt(list, 1).findViewById(R.id.item_episode_more).performClick();
        clickPopupItem(R.id.popup_nav_edit);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the whole Episode as a serializable extra, not only its guid.
        assertEquals(guid, ((Episode) editor.getSerializableExtra("extraEpisodeData")).getEpisodeGuid());
    }

    @Test
    public void deletedEpisodeLeavesListAndServer() throws Exception {
        logIn("ann@example.com");
        List<String> guids = publish(2);
        openEpisodesTab(3);

        rowAt(list, 1).findViewById(R.id.item_episode_more).performClick();
        clickPopupItem(R.id.popup_nav_delete);
        // Deleting through the popup drops the list from 3 items to 2. The header count becomes 1,
        // and the server returns error 104 for the deleted guid while it still serves the other
        // episode.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Episode 1", text(rowAt(list, 1), R.id.item_episode_name));
        assertEquals("1 episodes", text(rowAt(list, 0), R.id.item_podcast_header_episodes));
        assertEquals(104, (int) bridge().getEpisodeInfo(guids.get(1)).execute().body().getError().getCode());
        assertEquals("Episode 1", bridge().getEpisodeInfo(guids.get(0)).execute().body().getEpisode().getTitle());
    }

    @Test
    public void statsPickerOffersTheLastEpisodeOfAPageWhileMorePagesRemain() throws Exception {
        logIn("ann@example.com");
        List<String> guids = publish(41);
        EpisodePickerActivity picker = Robolectric.buildActivity(EpisodePickerActivity.class).setup().get();
        // The picker has no header row, so at least 40 items means pages 1 and 2 are loaded. Row
        // 39 is then the 40th episode, Episode 2, the last of page 2, while page 3 is still to
        // come.
        waitUntil(() -> (list = picker.findViewById(R.id.fragment_episode_picker_list)) != null
                && list.getAdapter().getItemCount() >= 40);

        View last = rowAt(list, 39);
        assertEquals("Episode 2", text(last, R.id.item_stat_episode_name));
        last.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The pick must set RESULT_OK with the Episode serialized under extraEpisode. Its guid
        // must be the second one that publish returned.
        assertEquals(guids.get(1), ((Episode) shadowOf(picker).getResultIntent()
                .getSerializableExtra("extraEpisode")).getEpisodeGuid());
    }
}
