/*
 * Hosts the screen shown for a single episode. start puts the Episode into the launching Intent
 * under "extraEpisode", and onCreate reads it back and places an EpisodePublishedFragment built
 * from it into the layout's container.
 */
package com.sellelor.podcast.studio.ui.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;

import published.EpisodePublishedFragment;

public class EpisodePublishedActivity extends AppCompatActivity {
    public static void start(Context context, Episode episode) {
        Intent intent = new Intent(context, EpisodePublishedActivity.class);
        intent.putExtra("extraEpisode", episode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_episode_published);

        // The cast relies on start having put a serializable Episode under this key. It yields
        // null if the activity was launched without the extra.
        Episode episode = (Episode) getIntent().getSerializableExtra("extraEpisode");

        // After a re-creation the fragment manager restores the fragment itself.
        if (state != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_episode_published_container, EpisodePublishedFragment.newInstance(episode));
        // commitAllowingStateLoss lets the add go through even after state was saved. The cost is
        // that the add can be lost if the activity is then re-created.
        transaction.commitAllowingStateLoss();
    }
}
