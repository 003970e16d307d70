/*
 * Maps a screen name, from the launching Intent or a later openScreen call, to one fragment in a
 * single container, and keeps the first screen off the back stack.
 */
package com.sellelor.podcast.studio.ui.directories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;

import app.ui.directories.DirectoryAlmostFragment;
import app.ui.directories.DirectoryCongratsFragment;
import app.ui.directories.DirectoryEmailSentFragment;

/**
 * Hosts the directory screens: "screenAlmostThere" (no episode yet), "screenCongratulations"
 * (asks for the confirmation mail) and "screenEmailSent". A screen opened on top of another goes on
 * the back stack, so the close buttons' back handling returns to the earlier one.
 */
public class DirectoriesActivity extends AppCompatActivity {
    private static final String EXTRA_SCREEN = "extraScreen";

    public static void start(Context context, String screen) {
        Intent intent = new Intent(context, DirectoriesActivity.class);
        intent.putExtra(EXTRA_SCREEN, screen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directories);
        // Runs only on first creation: after recreation the fragment manager restores the shown
        // screen and its back stack, and opening it again would stack a copy.
        if (savedInstanceState == null) {
            openScreen(getIntent().getStringExtra(EXTRA_SCREEN), null);
        }
    }

    public void openScreen(String screen, String email) {
        Fragment fragment;
        // Calling equals on the literal tolerates a null screen; null or an unknown name such as
        // "foo" falls through to the almost-there fragment.
        if ("screenCongratulations".equals(screen)) {
            fragment = DirectoryCongratsFragment.newInstance();
        } else if ("screenEmailSent".equals(screen)) {
            fragment = DirectoryEmailSentFragment.newInstance(email);
        } else {
            fragment = DirectoryAlmostFragment.newInstance();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .replace(R.id.activity_directories_container, fragment, screen);
        // The first screen is not added to the back stack, so Back from it finishes the activity
        // instead of leaving an empty container.
        if (fm.findFragmentById(R.id.activity_directories_container) != null) {
            transaction.addToBackStack(screen);
        }
        // Does not throw when called after state is saved, but such a change can be lost if the
        // activity is then recreated.
        transaction.commitAllowingStateLoss();
    }
}
