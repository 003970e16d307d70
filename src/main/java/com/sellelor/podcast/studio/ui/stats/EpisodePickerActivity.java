/*
 * Lets a calling fragment pick one episode. start launches the picker for a result with
 * REQUEST_CODE, and onCreate adds EpisodePickerFragment on first creation. EpisodePickerFragment
 * calls onActivityResult directly with the chosen episode; this passes its Intent back as an OK
 * result and finishes.
 */
package com.sellelor.podcast.studio.ui.stats;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;

public class EpisodePickerActivity extends FragmentActivity {
    /**
     * Only a call carrying this code together with RESULT_OK closes the picker. Any other request
     * or result code is passed to super and ignored here.
     */
    public static final int REQUEST_CODE = 2139;

    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EpisodePickerActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_episode_picker);

        // After a re-creation the fragment manager restores the fragment itself.
        if (state != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_episode_picker_root, EpisodePickerFragment.newInstance());
        // commitAllowingStateLoss lets the add proceed after state is saved, at the cost that the
        // add can then be lost.
        transaction.commitAllowingStateLoss();
    }
}
