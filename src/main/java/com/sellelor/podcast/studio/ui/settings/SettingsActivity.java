/*
 * Shows the settings screen by hosting SettingsFragment in a container under the settings title,
 * adding the fragment only when the activity is first created.
 */
package com.sellelor.podcast.studio.ui.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sellelor.podcast.studio.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.show_settings);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // replace removes any fragment already in the container before adding this one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
