/*
 * Is launched with one Episode as a Serializable extra, and adds the edit fragment for it to the
 * root container on first creation only.
 */
package com.sellelor.podcast.studio.ui.episodes.episode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;

import app.episode.edit.EpisodeEditFragment;

/**
 * Hosts EpisodeEditFragment for one episode; the fragment finishes this activity after a save or
 * a delete.
 */
public class EpisodeActivity extends AppCompatActivity {

    public static void start(Context context, Episode episode) {
        Intent intent = new Intent(context, EpisodeActivity.class);
        // The key must match the getSerializableExtra read in onCreate.
        intent.putExtra("extraEpisodeData", episode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_episode);

        // After a re-creation the fragment manager restores the editor itself.
        if (savedInstanceState != null) {
            return;
        }
        // Null when the extra is missing; the value is passed to newInstance unchanged.
        Episode episode = (Episode) getIntent().getSerializableExtra("extraEpisodeData");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add rather than replace is enough because the container is empty on first creation.
        transaction.add(R.id.activity_episode_root, EpisodeEditFragment.newInstance(episode));
        transaction.commitAllowingStateLoss();
    }
}
