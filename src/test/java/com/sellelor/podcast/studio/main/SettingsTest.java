/*
 * Drives the settings screen through its licence row, its version row and its onboarding reset. It
 * then confirms logout through a dialog in two cases. With the server running, the session ends on
 * both sides and the app restarts at the showcase in a fresh task. With the server stopped, a
 * failure snackbar shows and both the session and the screen stay.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.gson.Gson;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.settings.SettingsActivity;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util2.PodcastUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import onboarding.ShowcaseHelper;

public class SettingsTest extends MainTestCase {

    /**
     * Set by each test or by confirmLogout(); root() and snackbarText() read it, so one of those
     * must run first.
     */
    private SettingsActivity settings;

    private View root() {
        return settings.getWindow().getDecorView();
    }

    /**
     * Opens a fresh settings screen, taps the "Log out" row and presses the positive button of the
     * newest dialog, which is taken to be the confirmation.
     */
    private void confirmLogout() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(row(root(), "Log out"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsShowLicencesResetOnboardingAndVersion() throws Exception {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(row(root(), "Open source licenses"));
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The version label is found by its text; tapping its row then shows the full version and
        // build number in a snackbar.
        assertNotNull(find(root(), "v1.38"));
        click(row(root(), "App version"));
        assertEquals("Version 1.38 (build 38)", snackbarText());

        // Raises the app start count and writes the SHOW_PUBLISH preference so the reset has state
        // to undo. Afterwards the count is 0, the hint would show again and the screen closes.
        PodcastUtils.incrementAppStartCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_PUBLISH", true).apply();
        click(row(root(), "Show the introduction again"));
        assertEquals(0, PodcastUtils.getAppStartCount(context));
        assertTrue(ShowcaseHelper.shouldShow(context, "SHOW_PUBLISH"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutEndsServerSessionAndReturnsToStart() throws Exception {
        logIn("hal@example.com");
        // The token is read before logout, because the store holds null once logout finishes.
        String token = bridge().getSessionStore().getSessionToken();
        confirmLogout();
        waitUntil(() -> bridge().getSessionStore().getSessionToken() == null);

        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowcaseActivity.class.getName(), start.getComponent().getClassName());
        // With both flags the showcase starts in a new task and the old task is cleared, so back
        // cannot return to settings.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        // Sends the old token again as the _session_id cookie. The server answers the user request
        // with error code 122, which shows that the session ended on the server's side.
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "user")
                .header("Cookie", "_session_id=" + token).build()).execute().body().string();
        assertEquals(122, new Gson().fromJson(body, UserRequest.class).getError().getCode().intValue());
    }

    @Test
    public void logoutWithoutServerKeepsSession() throws Exception {
        logIn("ida@example.com");
        // With the server down, the logout request fails before the session is cleared.
        server.stop();
        confirmLogout();
        waitUntil(() -> snackbarText() != null);
        assertTrue(snackbarText().startsWith("Failed: "));
        assertNotNull(bridge().getSessionStore().getSessionToken());
        // No activity was started, so the app stays on settings.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Returns null while no snackbar is showing, which lets the wait above poll until one appears.
     */
    private String snackbarText() {
        android.widget.TextView text = root().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
