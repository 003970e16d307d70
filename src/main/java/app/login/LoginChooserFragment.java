/*
 * Lets the user register, open email login, or sign in with Google or Facebook, and turns the
 * provider token into an app session. The token first goes to loginWithProvider; server error 211
 * opens the terms dialog, whose acceptance calls connectAccount either at once or after
 * AgeConsentActivity returns through onActivityResult, and sign-up error 212 loops back to
 * loginWithProvider. Any success stores the profile guid and restarts into MainActivity on a
 * cleared task. progressContainer doubles as the busy flag shared by both network calls, the
 * dialog and the email-login link. googleSignInClient is built in onCreate, so the Google button
 * depends on that having run.
 */
package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.RestBridge.ConnectionProvider;
import com.sellelor.podcast.studio.network.objects.User;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.login.consent.AgeConsentActivity;
import com.sellelor.podcast.studio.ui.login.existing.ExistingUserLoginActivity;
import com.sellelor.podcast.studio.ui.login.register.ConnectData;
import com.sellelor.podcast.studio.ui.login.register.RegisterUserLoginActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginChooserFragment extends Fragment {

    private static final String TAG = LoginChooserFragment.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell consent and Google results apart; any other request
     * code is handed to the Facebook callbackManager.
     */
    private static final int AGE_CONSENT_REQUEST = 34234;

    private static final int GOOGLE_SIGN_IN = 1618;

    private RestBridge restBridge;

    private View progressContainer;

    private CallbackManager callbackManager;

    private GoogleSignInClient googleSignInClient;

    public static LoginChooserFragment newInstance() {
        return new LoginChooserFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestIdToken with the configured OAuth client id makes account.getIdToken() return a
        // token the server can verify; requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_oauth_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_chooser, container, false);
        restBridge = RestBridge.getInstance(getActivity());

        progressContainer = view.findViewById(R.id.fragment_login_chooser_progress_container);

        view.findViewById(R.id.fragment_login_chooser_register).setOnClickListener(this::onRegisterClicked);
        Button googleLogin = view.findViewById(R.id.fragment_login_chooser_login_google);
        googleLogin.setOnClickListener(this::onGoogleLoginClicked);
        Button facebookLogin = view.findViewById(R.id.fragment_login_chooser_login_facebook);
        facebookLogin.setOnClickListener(this::onFacebookLoginClicked);
        // Created again on each view creation. The callback registered below fires only when
        // onActivityResult forwards a result into this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook login success");
                // Only the raw access token string is sent to the server, tagged as the FACEBOOK
                // provider.
                String accessToken = loginResult.getAccessToken().getToken();
                loginWithProvider(accessToken, ConnectionProvider.FACEBOOK);
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login gets the same message as a failed one.
                Snackbar.make(view, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Snackbar.make(view, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
            }
        });
        TextView loginLink = view.findViewById(R.id.fragment_login_chooser_login);
        loginLink.setText(Html.fromHtml(getString(R.string.login_email)));
        loginLink.setOnClickListener(this::onExistingLoginClicked);

        return view;
    }

    private void onRegisterClicked(View view) {
        startActivity(new Intent(getContext(), RegisterUserLoginActivity.class));
    }

    private void onGoogleLoginClicked(View view) {
        startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN);
    }

    private void onFacebookLoginClicked(View view) {
        // Passing the fragment routes the Facebook result back to this fragment's
        // onActivityResult, from where it reaches callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(LoginChooserFragment.this, Collections.singletonList("email"));
    }

    private void onExistingLoginClicked(View v) {
        // Taps are ignored while a request is in flight, because the progress container is visible
        // then.
        if (progressContainer.getVisibility() == View.GONE) {
            startActivity(new Intent(getContext(), ExistingUserLoginActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A consent result other than RESULT_OK does not match the Google branch either, so it
        // falls into the last branch and is passed to callbackManager.
        if (requestCode == AGE_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // AgeConsentActivity must return the ConnectData under the same "extraConnectData" key
            // that onTermsAccepted used when starting it.
            ConnectData connectData = (ConnectData) data.getSerializableExtra("extraConnectData");
            connectAccount(connectData.getAccessToken(), connectData.getConnectionProvider(), false, connectData.getConsentSignature());
        } else if (requestCode == GOOGLE_SIGN_IN) {
            // Runs whatever resultCode is. If the user cancelled or sign-in failed, getResult
            // throws ApiException and the catch below shows the failure snackbar.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                loginWithProvider(idToken, ConnectionProvider.GOOGLE);
            } catch (ApiException e) {
                Log.w(TAG, "google signIn Result:failed code=" + e.getStatusCode());

                Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
            }
        } else {
            // Anything not matched above, including Facebook login results, is forwarded so the
            // registered FacebookCallback can run.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showTermsDialog(ConnectionProvider connectionProvider, String accessToken) {
        // loginWithProvider left the progress visible; it is hidden while the dialog waits for the
        // user, which also re-enables the email-login link.
        progressContainer.setVisibility(View.GONE);
        // The wrapper applies the app's alert dialog style to the inflated terms layout.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppCompatAlertDialogStyle));
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_accept_terms, null);
        builder.setView(contentView);
        TextView terms = contentView.findViewById(R.id.dialog_accept_terms_link);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and only adds the
        // underline.
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(this::openTermsLink);
        TextView privacy = contentView.findViewById(R.id.dialog_accept_privacy_link);
        privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | privacy.getPaintFlags());
        privacy.setOnClickListener(this::openPrivacyLink);
        CheckBox ageCheck = contentView.findViewById(R.id.dialog_age_check);
        // The lambda captures the checkbox itself, so its checked state is read when OK is
        // pressed, not when the dialog is built.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onTermsAccepted(ageCheck, accessToken, connectionProvider, dialog, which));
        // Cancelling only dismisses the dialog. No request is made and the progress is already
        // hidden, so the user is back on the chooser.
        builder.setNegativeButton(android.R.string.cancel, LoginChooserFragment::cancelDialog);
        builder.show();
    }

    private void openTermsLink(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio-host.example/about/tos"));
        startActivity(browserIntent);
    }

    private void openPrivacyLink(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio-host.example/about/privacy"));
        startActivity(browserIntent);
    }

    private void onTermsAccepted(CheckBox ageCheck, String accessToken, ConnectionProvider connectionProvider, DialogInterface dialog, int which) {
        // Checked: connect at once with age confirmed and no consent signature. Unchecked:
        // AgeConsentActivity returns the same ConnectData under AGE_CONSENT_REQUEST, and
        // connectAccount then runs with age confirmation false and the parent's name it supplied.
        if (ageCheck.isChecked()) {
            // With age confirmed, sign-up is sent with a null consent signature.
            connectAccount(accessToken, connectionProvider, true, null);
        } else {
            Intent intent = new Intent(getContext(), AgeConsentActivity.class);
            // The signature starts empty here and is read back from the returned ConnectData in
            // onActivityResult.
            intent.putExtra("extraConnectData", new ConnectData(connectionProvider, accessToken, ""));
            startActivityForResult(intent, AGE_CONSENT_REQUEST);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Signs the user up with the provider token. It is reached only after the terms were accepted,
     * so it carries the age flag and the optional consent signature.
     */
    private void connectAccount(final String accessToken, final ConnectionProvider connectionProvider, boolean ageConfirmation, String consentSignature) {
        progressContainer.setVisibility(View.VISIBLE);
        restBridge.signUpWithProvider(accessToken, connectionProvider, ageConfirmation, consentSignature).enqueue(new Callback<UserRequest>() {
            @Override
            public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
                // Any exception thrown while handling the response is printed and then handled as a
                // failed call.
                try {
                    UserRequest userRequest = response.body();
                    if (userRequest != null && response.isSuccessful()) {
                        com.sellelor.podcast.studio.network.objects.Error error = userRequest.getError();
                        if (error == null) {
                            User user = userRequest.getUser();
                            LoginChooserFragment.this.onLoginSuccess(user);
                        } else {
                            int code = error.getCode();
                            // Error 202 logs out of Facebook and shows the Facebook-specific
                            // message. Error 212 retries through loginWithProvider with the same
                            // token, which sets the progress visible again. Every other code logs
                            // out of Facebook and shows the generic failure.
                            switch (code) {
                                case 202:
                                    LoginManager.getInstance().logOut();
                                    progressContainer.setVisibility(View.GONE);
                                    Snackbar.make(getView(), getString(R.string.fb_auth_failed), Snackbar.LENGTH_LONG).show();
                                    break;
                                case 212:
                                    loginWithProvider(accessToken, connectionProvider);
                                    break;
                                default:
                                    LoginManager.getInstance().logOut();

                                    progressContainer.setVisibility(View.GONE);
                                    Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } else {
                        progressContainer.setVisibility(View.GONE);
                        Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses this callback's onFailure, so the progress is hidden and the snackbar
                    // shown only if the fragment is still attached.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
                // The response can arrive after the fragment has left its activity. getString and
                // getView need an attached fragment, so the UI update is skipped then.
                if (getActivity() != null && LoginChooserFragment.this.isAdded()) {
                    progressContainer.setVisibility(View.GONE);
                    Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Tries to log in an existing account with the provider token. Any success ends in
     * onLoginSuccess, and error 211 sends the user through the terms flow that leads to
     * connectAccount.
     */
    private void loginWithProvider(final String accessToken, final ConnectionProvider connectionProvider) {
        progressContainer.setVisibility(View.VISIBLE);
        restBridge.connectWithProvider(accessToken, connectionProvider).enqueue(new Callback<UserRequest>() {
            @Override
            public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
                try {
                    UserRequest userRequest = response.body();
                    if (userRequest != null && response.isSuccessful()) {
                        com.sellelor.podcast.studio.network.objects.Error error = userRequest.getError();
                        if (error == null) {
                            User user = userRequest.getUser();
                            LoginChooserFragment.this.onLoginSuccess(user);
                        } else {
                            // Error 211 hands over to the terms dialog with the same provider and
                            // token, so that the dialog can later pass them to connectAccount.
                            if (error.getCode() == 211) {
                                showTermsDialog(connectionProvider, accessToken);
                            } else {
                                // Shows the server's own error message. It then logs out of
                                // Facebook whichever provider was used, so a later Facebook tap
                                // starts a fresh login.
                                Snackbar.make(getView(), error.getMessage(), Snackbar.LENGTH_LONG).show();
                                LoginManager.getInstance().logOut();

                                progressContainer.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        progressContainer.setVisibility(View.GONE);
                        Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
                if (getActivity() != null && LoginChooserFragment.this.isAdded()) {
                    progressContainer.setVisibility(View.GONE);
                    Snackbar.make(getView(), getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void onLoginSuccess(User user) {
        String profileGuid = user.getProfileGuid();
        // The session user id is stored before MainActivity starts, so the next screen can read it
        // from the session store.
        restBridge.getSessionStore().setSessionUserId(profileGuid);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screens from the back stack, so Back from
        // MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
