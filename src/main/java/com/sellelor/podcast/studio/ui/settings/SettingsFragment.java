/*
 * Builds the settings screen from R.xml.preferences and wires four entries: the license list,
 * replaying onboarding, a version snackbar and logout. Replaying onboarding clears the showcase
 * flags and closes the task's activities. Logout asks for confirmation, signs out of Facebook and
 * Google, then calls the server. Only a successful reply clears the stored session, logs out of
 * Intercom and starts ShowcaseActivity in a fresh task.
 */
package com.sellelor.podcast.studio.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.snackbar.Snackbar;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import app.util2.PodcastUtils;

import io.intercom.android.sdk.Intercom;

import onboarding.ShowcaseHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends PreferenceFragmentCompat {
    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // findPreference returns null for a key absent from the XML, so every key used here must
        // exist in preferences.
        findPreference("pref_show_license").setOnPreferenceClickListener(
                this::onShowLicenseClicked);

        findPreference("pref_show_onboarding").setOnPreferenceClickListener(
                this::onShowOnboardingClicked);

        Preference version = findPreference("pref_app_version");
        version.setSummary("v1.38");
        version.setOnPreferenceClickListener(this::onShowVersionClicked);

        findPreference("pref_logout").setOnPreferenceClickListener(
                this::onLogoutClicked);
    }

    private boolean onShowLicenseClicked(Preference preference) {
        Intent intent = new Intent(getActivity(), OssLicensesMenuActivity.class);
        // The static title is set before the activity starts so the license screen shows it.
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.show_license));
        startActivity(intent);
        return true;
    }

    private boolean onShowOnboardingClicked(Preference preference) {
        ShowcaseHelper.resetAll(getActivity());
        PodcastUtils.resetOnboarding(getActivity());
        // Closes this activity and those below it in the task that share its affinity.
        getActivity().finishAffinity();
        return true;
    }

    private boolean onShowVersionClicked(Preference preference) {
        if (getView() != null) {
            // The resource string takes two format arguments, "1.38" and 38.
            String message = getString(R.string.show_version_desc, "1.38",
                    38);
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
        return true;
    }

    private void performLogout(DialogInterface dialog, int which) {
        // The application context is captured before the network call because the intent is built
        // only when the reply arrives.
        Context appContext = getActivity().getApplicationContext();
        LoginManager.getInstance().logOut();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        // The Facebook and Google sign-outs run before the server call, so they stay in effect
        // even when that call fails.
        GoogleSignIn.getClient(requireContext(), gso).signOut();

        RestBridge.getInstance(getActivity()).logout().enqueue(new Callback<UserRequest>() {
            @Override
            public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
                // If the fragment has detached by the time the reply arrives, the callback does
                // nothing.
                if (getActivity() == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    try {
                        // A failed dismiss is only printed, and logout continues.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RestBridge.getInstance(getActivity()).getSessionStore().clearSession();
                    Intercom.client().logout();
                    Intent intent = new Intent(appContext, ShowcaseActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // the signed-in screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
                // On failure the session stays stored and only the error message is shown; a
                // non-2xx reply takes neither branch.
                if (getActivity() == null || !isAdded()) return;
                Snackbar.make(requireView(), "Failed: " + t.getMessage(),
                        Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private boolean onLogoutClicked(Preference preference) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle));
        alert.setMessage(R.string.logout);
        alert.setPositiveButton(android.R.string.ok, this::performLogout);

        // A null listener makes cancel simply dismiss the dialog.
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
        return true;
    }
}
