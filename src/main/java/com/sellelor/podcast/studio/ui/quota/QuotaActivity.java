/*
 * Activity for the quota screen; on creation it only restores base state and inflates the
 * activity_quota layout.
 */
package com.sellelor.podcast.studio.ui.quota;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sellelor.podcast.studio.R;

public class QuotaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quota);
    }
}
