/*
 * Tests the screen shown after publishing. It is opened through its start helper with an episode
 * just published on the test server. The screen shows the title and shares the permalink through a
 * chooser wrapping an ACTION_SEND intent. A second test recreates the screen and counts the
 * EpisodePublishedFragment instances, which must stay at one.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.ui.sharing.EpisodePublishedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import published.EpisodePublishedFragment;

public class EpisodePublishedTest extends MainTestCase {

    @Test
    public void publishedEpisodeIsShownAndItsLinkShared() throws Exception {
        logIn("lou@example.com");
        Episode episode = publish("Pilot");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EpisodePublishedActivity.start(host, episode);
        EpisodePublishedActivity published = Robolectric.buildActivity(EpisodePublishedActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals("Pilot", ((TextView) published.findViewById(R.id.fragment_episode_published_title)).getText().toString());
        // The link is read from the screen, not built by the test, so the share text is compared
        // with whatever permalink the server returned.
        String link = ((TextView) published.findViewById(R.id.fragment_episode_published_permalink)).getText().toString();

        click(published.findViewById(R.id.fragment_episode_published_share));
        Intent chooser = shadowOf(published).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listen to Test Podcaster: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Recreated, as after a rotation, the screen shows the episode once. */
    @Test
    public void recreatedScreenShowsTheEpisodeOnce() throws Exception {
        logIn("lou@example.com");
        // Builds the intent by hand with the extraEpisode extra instead of going through start.
        Intent intent = new Intent(context, EpisodePublishedActivity.class).putExtra("extraEpisode", publish("Pilot"));
        ActivityController<EpisodePublishedActivity> published = Robolectric.buildActivity(EpisodePublishedActivity.class, intent).setup();
        // recreate destroys the activity and builds it again from saved state; a fragment added
        // anew on each create, next to the restored one, would make the count 2.
        published.recreate();
        assertEquals(1, published.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EpisodePublishedFragment).count());
    }
}
