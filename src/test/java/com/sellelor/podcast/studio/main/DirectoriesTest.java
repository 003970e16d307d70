/*
 * Tests the directories screen, opened through its static start helper on one of two screens named
 * by string. The almost-there screen closes on one tap. On the congratulations screen a tap asks
 * the test server for a magic link tagged "directories" and shows that the mail was sent. When the
 * session has expired, the server's message is shown in a snackbar instead and the screen stays.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class DirectoriesTest extends MainTestCase {

    /**
     * start only fires an intent from a plain host activity; the screen is then built from the
     * intent the shadow captured, so its extras are those the app would send.
     */
    private DirectoriesActivity open(String screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DirectoriesActivity.start(host, screen);
        return Robolectric.buildActivity(DirectoriesActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void almostThereScreenIsDoneWithOneTap() {
        DirectoriesActivity directories = open("screenAlmostThere");
        click(directories.findViewById(R.id.fragment_directory_almost_button));
        assertTrue(directories.isFinishing());
    }

    @Test
    public void congratulationsSendsConfirmationMailAndShowsMailSent() throws Exception {
        logIn("jo@example.com");
        DirectoriesActivity directories = open("screenCongratulations");
        click(directories.findViewById(R.id.fragment_directory_congrats_button));
        // The mail request runs asynchronously, and the sent text exists only once the reply has
        // replaced the screen.
        waitUntil(() -> directories.findViewById(R.id.fragment_directory_email_sent_text) != null);

        assertEquals(List.of("directories"), server.magicLinkRequests("jo@example.com"));
        assertEquals(directories.getString(R.string.directory_email_sent_text, "jo@example.com"),
                ((TextView) directories.findViewById(R.id.fragment_directory_email_sent_text)).getText().toString());
        // Any progress dialog shown during the request must be dismissed by the time the sent text
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back returns from the sent view to the congratulations screen; waitUntil(() -> true)
        // only gives pending main-thread work a turn.
        directories.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> true);
        assertNotNull(directories.findViewById(R.id.fragment_directory_congrats_button));
    }

    @Test
    public void refusedMailRequestShowsServerMessage() throws Exception {
        logIn("kim@example.com");
        // Expiring the sessions after login makes the server refuse the mail request with its
        // expiry message.
        server.expireSessions("kim@example.com");
        DirectoriesActivity directories = open("screenCongratulations");
        click(directories.findViewById(R.id.fragment_directory_congrats_button));
        waitUntil(() -> directories.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals("Your session has expired, please sign in again", ((TextView) directories
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // A refused request must not be recorded as a sent link.
        assertTrue(server.magicLinkRequests("kim@example.com").isEmpty());
        assertNotNull(directories.findViewById(R.id.fragment_directory_congrats_button));
    }
}
