/*
 * Walks the sign-up and sign-in screens with Robolectric against the base class's test server,
 * then checks the server-side session through the bridge. Activities are built one by one. Where a
 * screen starts another for a result, the test builds the started activity from the captured
 * intent and passes its result code and intent back to the host with receiveResult. waitForStarted
 * drains the application's queue of started activities until the wanted class appears, and shows
 * walks the view tree for visible text. answerWith forces error or empty replies from the connect
 * endpoint to check the failure path.
 */
package com.sellelor.podcast.studio.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.login.consent.AgeConsentActivity;
import com.sellelor.podcast.studio.ui.login.existing.ExistingUserLoginActivity;
import com.sellelor.podcast.studio.ui.login.register.RegisterUserLoginActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import replacement.signin.ProviderSignInActivity;

/** Start, email register and login, Google/Facebook sign-in and the expired session, through the real screens. */
public class OnboardingTest extends StudioTestCase {

    @Test
    public void skipLeadsToLoginChooser() {
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.activity_showcase_viewpager);
        View skip = activity.findViewById(R.id.activity_showcase_skip);
        ViewGroup dots = activity.findViewById(R.id.activity_showcase_worm_dots_indicator);
        // The indicator's first child holds one dot per page, so the showcase has five pages,
        // numbered 0 to 4.
        assertEquals(5, ((ViewGroup) dots.getChildAt(0)).getChildCount());

        activity.findViewById(R.id.activity_showcase_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Next moves to page 1; skip then jumps straight to page 4, where skip and next hide and
        // the login chooser shows.
        skip.performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_showcase_next).getVisibility());
        assertTrue(activity.findViewById(R.id.fragment_login_chooser_login_google).isShown());
    }

    @Test
    public void loggedInUserGoesStraightToMain() throws Exception {
        logIn("host@example.com");
        // With a session already stored, the showcase finishes at once and starts main with
        // NEW_TASK and CLEAR_TASK, so back cannot return to it.
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void registerWithParentConsentOpensMain() throws Exception {
        RegisterUserLoginActivity activity = Robolectric.buildActivity(RegisterUserLoginActivity.class).setup().get();
        View submit = activity.findViewById(R.id.fragment_register_button);
        fillRegisterForm(activity, "Ada Lovelace", "ada@example.com");
        // Submit stays disabled until both the terms and privacy boxes are ticked; ticking terms
        // alone is not enough.
        assertFalse(submit.isEnabled());
        activity.findViewById(R.id.fragment_register_checkbox_tos).performClick();
        assertFalse(submit.isEnabled());
        activity.findViewById(R.id.fragment_register_checkbox_pp).performClick();
        // The age box stays unticked here, and submitting starts the age consent screen for a
        // result.
        submit.performClick();

        IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AgeConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        // Built from the captured intent so it gets the same extras; once a parent name is typed,
        // its button sets a result that is handed back to the register screen.
        Activity consentScreen = Robolectric.buildActivity(AgeConsentActivity.class, consent.intent).setup().get();
        ((TextView) consentScreen.findViewById(R.id.activity_age_consent_name)).setText("Anne Parent");
        consentScreen.findViewById(R.id.activity_age_consent_button).performClick();
        shadowOf(activity).receiveResult(consent.intent, shadowOf(consentScreen).getResultCode(),
                shadowOf(consentScreen).getResultIntent());

        Intent main = waitForStarted(MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // A login with the registered email and the fixed password returns the typed name, and its
        // profile guid matches the stored session user id, so the account was created.
        UserRequest held = bridge().login("ada@example.com", "secret123").execute().body();
        assertNull(held.getError());
        assertEquals("Ada Lovelace", held.getUser().getFullname());
        assertEquals(held.getUser().getProfileGuid(), bridge().getSessionStore().getSessionUserId());
    }

    @Test
    public void registerFormKeepsItsInputWhenRecreated() {
        ActivityController<RegisterUserLoginActivity> controller = Robolectric.buildActivity(RegisterUserLoginActivity.class).setup();
        fillRegisterForm(controller.get(), "Ada Lovelace", "ada@example.com");
        // recreate destroys and rebuilds the activity; the name field must come back from saved
        // state.
        controller.recreate();
        assertEquals("Ada Lovelace", ((TextView) controller.get().findViewById(R.id.fragment_register_name)).getText().toString());
    }

    @Test
    public void malformedEmailIsRefusedBeforeTheServer() throws Exception {
        RegisterUserLoginActivity activity = Robolectric.buildActivity(RegisterUserLoginActivity.class).setup().get();
        // The address has no dot after the at sign, and the form must reject it with the
        // invalid-email error.
        fillRegisterForm(activity, "Ada Lovelace", "ada@example");
        activity.findViewById(R.id.fragment_register_checkbox_tos).performClick();
        activity.findViewById(R.id.fragment_register_checkbox_pp).performClick();
        activity.findViewById(R.id.fragment_register_checkbox_age).performClick();
        activity.findViewById(R.id.fragment_register_button).performClick();

        TextInputLayout email = activity.findViewById(R.id.fragment_register_email_container);
        assertEquals(activity.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        // The sleep and the empty wait give any request that was sent anyway time to finish before
        // the checks that no screen opened and the progress overlay is hidden.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.findViewById(R.id.fragment_register_progress_container).isShown());
    }

    @Test
    public void emailLoginOpensMain() throws Exception {
        // createAccount returns the profile guid, which must become the session user id after
        // login.
        String guid = server.createAccount("Test Podcaster", "host@example.com", "secret123");
        Activity activity = emailLogin("host@example.com", "secret123");
        waitForStarted(MainActivity.class);
        assertEquals(guid, bridge().getSessionStore().getSessionUserId());
        assertTrue(bridge().getSessionStore().isLoggedIn());
        // Starting main leaves the login screen itself not finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        server.createAccount("Test Podcaster", "host@example.com", "secret123");
        Activity activity = emailLogin("host@example.com", "wrong-one");
        // The server's message must appear in some visible view; no user id is stored, and the
        // progress overlay is hidden again.
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "Wrong email or password"));
        assertNull(bridge().getSessionStore().getSessionUserId());
        assertFalse(activity.findViewById(R.id.fragment_login_progress_container).isShown());
    }

    @Test
    public void expiredSessionReturnsToShowcase() throws Exception {
        logIn("host@example.com");
        // Sessions are expired on the server only, after login stored them locally; main must then
        // show its offline view, drop the stored token and start the showcase with CLEAR_TASK.
        server.expireSessions("host@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent showcase = waitForStarted(ShowcaseActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_offline).getVisibility());
        assertTrue((showcase.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(bridge().getSessionStore().getSessionToken());
        // Rebuilt from that intent with no session, the showcase stays open and lands directly on
        // its last page, 4.
        ShowcaseActivity back = Robolectric.buildActivity(ShowcaseActivity.class, showcase).setup().get();
        assertFalse(back.isFinishing());
        assertEquals(4, ((ViewPager) back.findViewById(R.id.activity_showcase_viewpager)).getCurrentItem());
    }

    @Test
    public void googleSignInAsksTermsAndParentConsentThenOpensMain() throws Exception {
        ShowcaseActivity activity = chooser();
        activity.findViewById(R.id.fragment_login_chooser_login_google).performClick();
        signInThroughStandIn(activity);

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The terms dialog opens with the age box unticked; accepting it that way leads to
        // parental consent.
        assertFalse(((CheckBox) terms.findViewById(R.id.dialog_age_check)).isChecked());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AgeConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        Activity consentScreen = Robolectric.buildActivity(AgeConsentActivity.class, consent.intent).setup().get();
        // With no parent name the consent button does nothing and the screen stays open; only
        // after a name is typed does the second press return a result.
        consentScreen.findViewById(R.id.activity_age_consent_button).performClick();
        assertFalse(consentScreen.isFinishing());
        ((TextView) consentScreen.findViewById(R.id.activity_age_consent_name)).setText("Anne Parent");
        consentScreen.findViewById(R.id.activity_age_consent_button).performClick();
        shadowOf(activity).receiveResult(consent.intent, shadowOf(consentScreen).getResultCode(),
                shadowOf(consentScreen).getResultIntent());

        waitForStarted(MainActivity.class);
        // Connecting again with the same provider identity must succeed and give the guid already
        // stored, so the first connect left one account.
        UserRequest again = bridge().connectWithProvider("stub-google:" + ProviderSignInActivity.email(),
                RestBridge.ConnectionProvider.GOOGLE).execute().body();
        assertNull(again.getError());
        assertEquals(again.getUser().getProfileGuid(), bridge().getSessionStore().getSessionUserId());
    }

    @Test
    public void facebookSignInWithAgeTickedOpensMain() throws Exception {
        ShowcaseActivity activity = chooser();
        activity.findViewById(R.id.fragment_login_chooser_login_facebook).performClick();
        signInThroughStandIn(activity);

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the age box in the terms dialog skips parental consent: accepting goes straight
        // to main.
        terms.findViewById(R.id.dialog_age_check).performClick();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(MainActivity.class);
        assertTrue(bridge().getSessionStore().isLoggedIn());
        assertNotNull(bridge().getSessionStore().getSessionUserId());
    }

    @Test
    public void providerConnectErrorStatusSaysLoginFailed() throws Exception {
        ShowcaseActivity activity = chooser();
        // The 500 reply is set before the button is pressed, so the first connect call already
        // fails.
        answerWith("session/connect", 500, null);
        activity.findViewById(R.id.fragment_login_chooser_login_google).performClick();
        signInThroughStandIn(activity);
        assertLoginFailedShown(activity);
    }

    @Test
    public void accountConnectEmptyReplySaysLoginFailed() throws Exception {
        ShowcaseActivity activity = chooser();
        activity.findViewById(R.id.fragment_login_chooser_login_facebook).performClick();
        signInThroughStandIn(activity);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The empty 204 reply is set only after the terms dialog is up, so it reaches only the
        // calls made after the terms are accepted.
        answerWith("session/connect", 204, null);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.dialog_age_check).performClick();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoginFailedShown(activity);
    }

    /**
     * Shared ending of both failure tests: the login-failed text shows, the progress overlay is
     * hidden, and the chooser's email login button still opens the existing-user screen.
     */
    private void assertLoginFailedShown(ShowcaseActivity activity) {
        waitUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.login_failed)));
        assertFalse(activity.findViewById(R.id.fragment_login_chooser_progress_container).isShown());
        activity.findViewById(R.id.fragment_login_chooser_login).performClick();
        assertEquals(ExistingUserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a showcase with no session and presses skip, leaving the login chooser on screen.
     */
    private ShowcaseActivity chooser() {
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        activity.findViewById(R.id.activity_showcase_skip).performClick();
        return activity;
    }

    /**
     * Completes the sign-in the host has just started for a result: builds ProviderSignInActivity
     * from that intent and passes its result code and intent straight back. The host must have
     * started it first, or request is null.
     */
    private static void signInThroughStandIn(Activity host) {
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ProviderSignInActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Builds the login screen, fills both fields and presses login; the activity is returned so
     * callers can check messages and state on it.
     */
    private Activity emailLogin(String email, String password) {
        Activity activity = Robolectric.buildActivity(ExistingUserLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.fragment_login_email)).setText(email);
        ((TextView) activity.findViewById(R.id.fragment_login_password)).setText(password);
        activity.findViewById(R.id.fragment_login_button).performClick();
        return activity;
    }

    /**
     * The password is always secret123; the register test later logs in with it.
     */
    private static void fillRegisterForm(Activity activity, String name, String email) {
        ((TextView) activity.findViewById(R.id.fragment_register_name)).setText(name);
        ((TextView) activity.findViewById(R.id.fragment_register_email)).setText(email);
        ((TextView) activity.findViewById(R.id.fragment_register_password)).setText("secret123");
    }

    /**
     * Polls the application's started-activity queue, consuming each intent it reads, until one
     * targets the given class; intents for other classes read on the way are dropped. The
     * one-element array carries the match out of the lambda, which cannot assign a local variable.
     */
    private Intent waitForStarted(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. A match that is
     * not shown returns false, but the parent loop goes on to its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
