/*
 * Shared steps for the main-screen tests. startMain keeps its ActivityController in a field, so
 * tests can drive the lifecycle and closeMain can tear it down after each test. click and settle
 * run pending main-thread work. row and find locate a view by its visible text. upload and publish
 * create media and an episode on the test server through bridge().
 */
package com.sellelor.podcast.studio.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Shared steps of the main-screen tests: the main screen after login, clicks, media on the server. */
abstract class MainTestCase extends StudioTestCase {
    protected ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // The controller is null when a test never started main, as in the directories tests.
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The progress container hides once the screen has loaded, so callers get a main screen
        // with its views filled.
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        return main;
    }

    protected void click(View view) {
        view.performClick();
        // A condition that is already true just gives the looper a turn, so work posted by the
        // click runs before the next assertion.
        waitUntil(() -> true);
    }

    /** Runs the frames of a slide (the drawer settles in computeScroll, which a drawn frame calls). */
    protected void settle(View view) {
        // 40 frames of 16 ms give about 640 ms of simulated time for the slide.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** The clickable row holding the given text. */
    protected static View row(View root, String text) {
        // Climbs from the matching text to the first ancestor with a click listener; returns null
        // when the text is missing or no ancestor is clickable.
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given string, or null.
     */
    protected static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected Media upload(String name, String type, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), data);
        // Returns the media from the reply body without checking its error field.
        return bridge().uploadMediaFile(file, type).execute().body().getMedia();
    }

    protected Episode publish(String title) throws Exception {
        // Each call uploads a new 2048-byte file under the same name, sent as audio/mp4, and
        // publishes it as episode number 1 with the given title.
        Media audio = upload("take1.m4a", "audio/mp4", new byte[2048]);
        return bridge().publishEpisode(audio.getMediaGuid(), "standard", null, title, "About it", "full",
                1, null, "", true, "clean").execute().body().getEpisode();
    }
}
