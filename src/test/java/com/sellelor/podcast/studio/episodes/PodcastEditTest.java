/*
 * Drives the podcast settings editor with Robolectric against the test server. open() builds the
 * activity and waits until its save button is enabled. The test checks that a blank title is
 * refused, then saves twice and reads the stored podcast back through bridge() after each save.
 * The first save leaves category and language on their empty first items, and they come back as
 * null; the second save picks items by position and expects them stored by name.
 */
package com.sellelor.podcast.studio.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Podcast;
import com.sellelor.podcast.studio.ui.episodes.podcast.PodcastActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PodcastEditTest extends StudioTestCase {

    /**
     * Save stays disabled until the editor has loaded its lists and podcast, so waiting on it
     * means the title and both spinners are filled before a test reads them.
     */
    private PodcastActivity open() {
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.activity_podcast_save).isEnabled());
        return activity;
    }

    @Test
    public void loadsWithTheListsAndSavesToTheServer() throws Exception {
        logIn("ann@example.com");
        PodcastActivity editor = open();
        EditText title = editor.findViewById(R.id.activity_podcast_title);
        Spinner category = editor.findViewById(R.id.activity_podcast_category);
        Spinner language = editor.findViewById(R.id.activity_podcast_language);
        assertEquals("Test Podcaster", title.getText().toString());
        // none chosen yet: an empty first item, and save sends no value for it
        assertEquals(16, category.getCount());
        assertEquals(11, language.getCount());
        assertEquals("", category.getSelectedItem());
        assertEquals("", language.getSelectedItem());

        // A blank title must be refused on the device: an error is set on the field and the
        // activity keeps running, so nothing is sent.
        title.setText(" ");
        editor.findViewById(R.id.activity_podcast_save).performClick();
        assertNotNull(title.getError());
        assertFalse(editor.isFinishing());

        title.setText("Night Talk");
        editor.findViewById(R.id.activity_podcast_save).performClick();
        waitUntil(editor::isFinishing);
        Podcast saved = bridge().getPodcasts().execute().body().getPodcast();
        assertEquals("Night Talk", saved.getTitle());
        assertNull(saved.getCategory());
        assertNull(saved.getLanguage());

        // The reopened editor loads the values just saved; setSelection picks by adapter position,
        // so positions 3 and 2 must land on Comedy and Deutsch in the loaded lists.
        editor = open();
        ((Spinner) editor.findViewById(R.id.activity_podcast_category)).setSelection(3);
        ((Spinner) editor.findViewById(R.id.activity_podcast_language)).setSelection(2);
        editor.findViewById(R.id.activity_podcast_save).performClick();
        waitUntil(editor::isFinishing);
        saved = bridge().getPodcasts().execute().body().getPodcast();
        assertEquals("Comedy", saved.getCategory().getCategoryName());
        assertEquals("Deutsch", saved.getLanguage());
        // Saving also leaves a sticky refresh event for the published-episodes list, so a screen
        // that subscribes later still receives it.
        assertNotNull(EventBus.getDefault().getStickyEvent(PostEvent.RefreshPublishedEpisodes.class));

        // Once a category is stored the empty first item is no longer offered, so the category
        // list shrinks from 16 entries to 15.
        PodcastActivity again = open();
        assertEquals(15, ((Spinner) again.findViewById(R.id.activity_podcast_category)).getCount());
        assertEquals("Comedy", ((Spinner) again.findViewById(R.id.activity_podcast_category)).getSelectedItem());
        assertEquals("Deutsch", ((Spinner) again.findViewById(R.id.activity_podcast_language)).getSelectedItem());
    }
}
