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
        String link = ((TextView) published.findViewById(R.id.fragment_episode_published_permalink)).getText().toString();

        click(published.findViewById(R.id.fragment_episode_published_share));
        Intent chooser = shadowOf(published).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listen to Test Podcaster: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
