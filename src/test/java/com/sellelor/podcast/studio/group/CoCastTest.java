/*
 * Runs a two-person recording session inside one JVM against a CoCastServer started for each test
 * and linked to the app's test server. The app finds it through the cocast.api.url system
 * property. The main test goes from the record tab through the microphone permission prompt into
 * the CoCast screen, opens a host and a guest activity, lets them go live, ends from the host, and
 * checks the stored file in the media library and in the library tab. The second test checks that
 * an unknown session id leaves the guest on the setup view.
 */
package com.sellelor.podcast.studio.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.feedback.FeedbackActivity;
import com.sellelor.podcast.studio.ui.group.CoCastActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.util2.PodcastUtils;
import replacement.cocast.CoCastServer;

/** Record with friends: host and guest in one room, the recording into the host's media library. */
public class CoCastTest extends StudioTestCase {
    private CoCastServer cocast;

    @Before
    public void startCoCast() {
        // Port 0 lets the server pick a free port; the property is set in @Before so that it is in
        // place before any activity is built.
        cocast = CoCastServer.start(0, server.baseUrl());
        System.setProperty("cocast.api.url", cocast.baseUrl());
    }

    @After
    public void stopCoCast() {
        cocast.stop();
    }

    /**
     * Each call builds a new activity instance, so host and guest are two copies of the same
     * screen; the name must be typed before create or join is clicked.
     */
    private static CoCastActivity open(Intent intent, String name) {
        CoCastActivity a = Robolectric.buildActivity(CoCastActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.co_cast_name)).setText(name);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hostAndGuestRecordAndRecordingReachesMediaLibrary() throws Exception {
        // Marking the showcase as shown keeps the first-start CoCast showcase from opening over
        // the record tab.
        PodcastUtils.markShowcaseShown(context);
        logIn("hana@example.com");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        main.findNavigationView(R.id.bottom_nav_record).performClick();
        waitUntil(() -> main.findViewById(R.id.fragment_record_record_with_friends) != null);
        main.findViewById(R.id.fragment_record_record_with_friends).performClick();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Granting in the shadow and then calling the result callback with an all-zero array,
        // which reads as PERMISSION_GRANTED for each entry, is what lets main start the CoCast
        // screen.
        shadowOf((Application) context).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent coCast = shadowOf(main).getNextStartedActivity();
        assertEquals(CoCastActivity.class.getName(), coCast.getComponent().getClassName());
        // Main is paused and stopped as if CoCast now covered it; it is restarted and resumed at
        // the end of the test to show the library.
        mainController.pause().stop();

        // Replaces the microphone, so both participants stream the same constant audio without
        // real hardware.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 1); // every sample 257
                return size;
            }
        });
        CoCastActivity host = open(coCast, "Hana");
        host.findViewById(R.id.co_cast_create_btn).performClick();
        waitUntil(() -> text(host, R.id.co_cast_users).equals("Hana (host)"));
        assertEquals("State: waiting", text(host, R.id.co_cast_state));
        // The session id is read back from the label, so the guest can type the same id into its
        // join field.
        String id = text(host, R.id.co_cast_session).replace("Session id: ", "");

        CoCastActivity guest = open(null, "Gus");
        ((EditText) guest.findViewById(R.id.co_cast_session_id)).setText(id);
        guest.findViewById(R.id.co_cast_join_btn).performClick();
        waitUntil(() -> text(guest, R.id.co_cast_users).equals("Hana (host)\nGus"));
        assertEquals("Session id: " + id, text(guest, R.id.co_cast_session));
        // Advancing the main looper by a second lets the host's delayed work run, so it sees the
        // guest and switches to live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(host, R.id.co_cast_users).equals("Hana (host)\nGus"));
        assertEquals("State: live", text(host, R.id.co_cast_state));
        Thread.sleep(100); // a few frames from each on their way

        // Ending from the host finishes it and starts the feedback screen; the guest only learns
        // that the session ended after another second of looper time.
        host.findViewById(R.id.co_cast_end_btn).performClick();
        waitUntil(host::isFinishing);
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(guest, R.id.co_cast_error).equals(guest.getString(R.string.co_cast_ended)));

        // Exactly one audio item is expected, named from the session id, so a session with id 42
        // gives cocast-42.wav.
        List<Media> library = bridge().getMediaLibrary("audio", 50, 1).execute().body().getMedia();
        assertEquals(1, library.size());
        String name = "cocast-" + id + ".wav";
        assertEquals(name, library.get(0).getFileName());

        // Closing feedback finishes it; with main restarted, the library pager must reach page 1
        // and show the new file at the top.
        FeedbackActivity feedbackActivity = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        feedbackActivity.findViewById(R.id.close_btn).performClick();
        assertTrue(feedbackActivity.isFinishing());
        mainController.restart().resume();
        ViewPager pager = main.findViewById(R.id.fragment_library_viewpager);
        waitUntil(() -> pager.getCurrentItem() == 1 && text(main, R.id.fragment_media_library_name).equals(name));
    }

    @Test
    public void unknownSessionIdShowsErrorAndJoinsNothing() {
        CoCastActivity guest = open(null, "Gus");
        ((EditText) guest.findViewById(R.id.co_cast_session_id)).setText("nope");
        guest.findViewById(R.id.co_cast_join_btn).performClick();
        // Joining fails asynchronously, so the test waits for any error text before checking the
        // exact message.
        waitUntil(() -> !text(guest, R.id.co_cast_error).isEmpty());
        assertEquals("Unknown session: nope", text(guest, R.id.co_cast_error));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.co_cast_setup).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.co_cast_room).getVisibility());
    }
}
