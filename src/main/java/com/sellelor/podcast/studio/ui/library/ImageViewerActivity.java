/*
 * Opens a full-screen viewer for one image address: open puts the address into the launch intent
 * under a private key, and onCreate reads it back from that intent and hands it to Glide to load
 * into the image view, which also closes the screen when tapped.
 */
package com.sellelor.podcast.studio.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sellelor.podcast.studio.R;

/**
 * Shows one library image full screen; a tap closes it.
 */
public class ImageViewerActivity extends AppCompatActivity {
    /**
     * Intent key that open writes and onCreate reads; both sides must use this same string for the
     * address to arrive.
     */
    private static final String EXTRA_URL = "extraUrl";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ImageView image = findViewById(R.id.activity_image_viewer_image);
        image.setOnClickListener(v -> finish());
        // Glide is bound to this activity, so its load follows the activity's lifecycle and ends
        // when the viewer is finished.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(image);
    }
}
