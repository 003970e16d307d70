/*
 * Runs the sign-up form. It checks the name, email and password, and keeps the submit button off
 * until both policy boxes are ticked. If the age box is ticked it submits at once; if not, it
 * sends the typed data to AgeConsentActivity and submits only when that returns OK. A submission
 * signs the method, path, date and form body with HMAC-SHA1 and sends the request through
 * RestBridge, with this fragment as the Retrofit callback. onResponse stores the new user's
 * profile id and restarts into MainActivity, while every failure shows a Snackbar and clears the
 * session.
 */
package com.sellelor.podcast.studio.ui.login.register;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.SessionStore;
import com.sellelor.podcast.studio.network.objects.User;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.login.consent.AgeConsentActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import app.util2.AnalyticsLogger;
import app.util2.DateFormatter;
import app.util2.PodcastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment implements Callback<UserRequest> {

    /**
     * Matches the AgeConsentActivity result in onActivityResult; results under any other request
     * code are ignored there.
     */
    private static final int REGISTER_AGE_CONSENT_REQCODE = 4223;

    private RestBridge restBridge;
    /**
     * Gets the new user's id on a successful reply and is cleared on every error reply.
     */
    private SessionStore userSession;

    private TextInputLayout emailLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText emailInput;
    private TextInputEditText nameInput;
    private TextInputEditText passwordInput;
    private CheckBox tosCheckBox;
    private CheckBox privacyCheckBox;
    private CheckBox ageCheckBox;
    private Button submitButton;

    /**
     * Anchor view for the Snackbar in showError.
     */
    @Nullable
    private View formView;
    /**
     * Faded in while a registration request is pending and faded out by showError.
     */
    @Nullable
    private View progressContainer;

    /**
     * Clears old errors first, so only problems from this attempt show. Password, then email, then
     * name are checked, and each failure overwrites focusView. When several fields fail, focus
     * lands on name before email before password. If the input is valid and the age box is
     * unticked, submission waits for the consent screen.
     */
    private void attemptRegistration() {
        AnalyticsLogger.logEvent(getContext(), "user_registration_attempt");
        nameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);

        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (password.length() < 6) {
            passwordLayout.setError(getString(R.string.error_password_invalid));
            focusView = passwordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!PodcastUtils.isValidEmail(email)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.error_field_required));
            focusView = nameInput;
            cancel = true;
        } else if (!PodcastUtils.isLongEnough(name)) {
            nameLayout.setError(getString(R.string.error_invalid_name));
            focusView = nameInput;
            cancel = true;
        }

        if (cancel) {
            // focusView cannot be null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            // A ticked age box counts as confirmation, so no consent signature is passed and the
            // request sends age_confirmation=true.
            if (ageCheckBox.isChecked()) {
                showProgress(true);
                submitRegistration(name, email, password, null);
            } else {
                // show age consent
                Intent intent = new Intent(getContext(), AgeConsentActivity.class);
                // The typed data goes to the consent screen with an empty signature.
                // onActivityResult reads the same extra key back and submits with whatever consent
                // signature it then holds.
                intent.putExtra("extraConsentName",
                        new RegisterData(name, email, password, ""));
                startActivityForResult(intent, REGISTER_AGE_CONSENT_REQCODE);
            }
        }
    }

    /**
     * Needs both policy boxes ticked and at least 4 characters in email and in password. A
     * 3-character password keeps the button disabled. Name and the age box play no part here, and
     * the 6-character password rule is checked only in attemptRegistration.
     */
    private void updateSubmitState() {
        submitButton.setEnabled(tosCheckBox.isChecked() && privacyCheckBox.isChecked() &&
                emailInput.length() > 3 &&
                passwordInput.length() > 3);
    }

    /**
     * Name and email are trimmed before signing and sending; the password is used exactly as
     * typed. The outcome arrives later in onResponse or onFailure.
     */
    private void submitRegistration(String name, String email, String password,
                                    @Nullable String consentSignature) {
        name = name.trim();
        email = email.trim();

        String date = DateFormatter.format(new Date());
        // Drops the first '+' and everything after it, then trims. The same shortened string is
        // both signed and sent as the date.
        if (date.contains("+")) {
            date = date.substring(0, date.indexOf("+")).trim();
        }
        try {
            String dateLine = date + "\n";
            // request signature over method, path, date and form body
            String toHash = "POST\n/v2/user\n" + dateLine + "full_name=" + encodeFormValue(name) +
                    "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" +
                    encodeFormValue(password) + "&age_confirmation=" + (consentSignature == null ?
                            "true" : "false") +
                    (consentSignature == null ? "" : ("&consent_signature=" + encodeFormValue(consentSignature)))
                    + "&agree_tos=true&privacy_policy_accepted=true";
            // The Base64 HMAC-SHA1 digest is trimmed and sent next to the same date string that
            // was signed.
            String sign = PodcastUtils.hmacSha1Base64(toHash, "API_SECRET_PLACEHOLDER").trim();
            // The age flag passed here matches the age_confirmation value inside the signed
            // string. The reply comes back to this fragment's Callback methods.
            restBridge.registerUser(date, sign, name, email, password, consentSignature == null,
                    consentSignature)
                    .enqueue(this);
        } catch (Exception e) {
            // An encoding or signing failure sends no request; showError also hides the progress
            // shown by the caller.
            showError(getString(R.string.unknown_error));
            e.printStackTrace();
        }
    }

    private String encodeFormValue(String s) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into '+', and a literal '+' is already %2B, so only spaces
        // change here: "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
    }

    private void hideKeyboard() {
        // Does nothing if no view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openTermsOfService(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.podcast-site.example/about/tos"));
        startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.podcast-site.example/about/privacy"));
        startActivity(intent);
    }

    private void onSubmitClicked(View v) {
        // Connectivity is checked before validation, so when offline the fields keep their current
        // errors.
        if (PodcastUtils.isNetworkAvailable(getContext())) {
            attemptRegistration();
        } else {
            showError(getString(R.string.you_are_offline));
        }
    }

    private void onTosCheckedChanged(CompoundButton compoundButton, boolean checked) {
        updateSubmitState();
    }

    private void onPrivacyCheckedChanged(CompoundButton compoundButton, boolean checked) {
        updateSubmitState();
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // While a policy box is unticked, the keyboard action only closes the keyboard. Returning
        // true in every case marks the action as handled.
        if (!tosCheckBox.isChecked() || !privacyCheckBox.isChecked()) {
            hideKeyboard();
            return true;
        }
        if (PodcastUtils.isNetworkAvailable(getContext())) {
            attemptRegistration();
        } else {
            showError(getString(R.string.you_are_offline));
        }
        return true;
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    private void showError(String message) {
        hideKeyboard();
        showProgress(false);
        // Hides progress first so the form can be used again after any failure.
        Snackbar.make(formView, message, Snackbar.LENGTH_LONG).show();
    }

    private void showProgress(final boolean visible) {
        hideKeyboard();
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is applied at once and again when the alpha animation ends. The container
        // ends either visible at alpha 1 or gone at alpha 0.
        progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressContainer.animate().setDuration(shortAnimTime)
                .alpha(visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result from the consent screen continues. A cancelled consent leaves the form
        // as it was, with no progress shown.
        if (requestCode == REGISTER_AGE_CONSENT_REQCODE && resultCode == Activity.RESULT_OK) {
            RegisterData registerData = (RegisterData) data.getSerializableExtra("extraConsentName");
            showProgress(true);
            submitRegistration(registerData.getName(), registerData.getEmail(), registerData.getPassword(),
                    registerData.getConsentSignature());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the view exists, so the bridge and session store are ready for any later
        // submit.
        restBridge = RestBridge.getInstance(getActivity());
        userSession = restBridge.getSessionStore();
        AnalyticsLogger.logEvent(getContext(), "user_registration_started");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        TextView tosLink = view.findViewById(R.id.fragment_register_tos_link_text);
        // Both link texts are underlined, and their clicks open the policy pages through an
        // ACTION_VIEW intent.
        tosLink.setPaintFlags(tosLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tosLink.setOnClickListener(v -> openTermsOfService(v));

        TextView privacyLink = view.findViewById(R.id.fragment_register_checkbox_pp_text);
        privacyLink.setPaintFlags(tosLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(v -> openPrivacyPolicy(v));

        submitButton = view.findViewById(R.id.fragment_register_button);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        tosCheckBox = view.findViewById(R.id.fragment_register_checkbox_tos);
        tosCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onTosCheckedChanged(compoundButton, checked));

        privacyCheckBox = view.findViewById(R.id.fragment_register_checkbox_pp);
        privacyCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onPrivacyCheckedChanged(compoundButton, checked));

        ageCheckBox = view.findViewById(R.id.fragment_register_checkbox_age);

        nameInput = view.findViewById(R.id.fragment_register_name);
        nameLayout = view.findViewById(R.id.fragment_register_name_container);
        emailInput = view.findViewById(R.id.fragment_register_email);
        emailLayout = view.findViewById(R.id.fragment_register_email_container);
        passwordInput = view.findViewById(R.id.fragment_register_password);
        passwordLayout = view.findViewById(R.id.fragment_register_password_container);

        // Each of the three watchers clears its field's error as soon as the text changes, and
        // rechecks the submit button.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                nameLayout.setError(null);
                updateSubmitState();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                emailLayout.setError(null);
                updateSubmitState();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordLayout.setError(null);
                updateSubmitState();
            }
        });
        // The keyboard action on the password field leads to the same submit path as the button,
        // guarded by the policy boxes.
        passwordInput.setOnEditorActionListener((textView, actionId, keyEvent) ->
                onEditorAction(textView, actionId, keyEvent));

        formView = view.findViewById(R.id.fragment_register_form);

        progressContainer = view.findViewById(R.id.fragment_register_progress_container);

        return view;
    }

    @Override
    public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
        t.printStackTrace();
        // The reply can arrive after the fragment is detached, and getString needs an attached
        // fragment. So the error is shown only while the fragment is added.
        if (getActivity() != null && isAdded()) {
            showError(getString(R.string.unknown_error));
        }
    }

    @Override
    public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
        try {
            UserRequest userRequest = response.body();
            // A missing body or a non-successful HTTP status both get the generic error.
            if (userRequest == null || !response.isSuccessful()) {
                showError(getString(R.string.unknown_error));
                userSession.clearSession();
                return;
            }
            // If the body has an error object, its message is shown as given and the session is
            // cleared.
            if (userRequest.getError() == null) {
                User user = userRequest.getUser();
                // The profile GUID becomes the session user id before MainActivity starts.
                userSession.setSessionUserId(user.getProfileGuid());
                AnalyticsLogger.logEvent(getContext(), "user_registration_successful");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // MainActivity starts in a fresh task with the old task cleared, so Back does not
                // return to the registration form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                showError(userRequest.getError().getMessage());
                userSession.clearSession();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while handling the reply shows the generic error and clears the
            // session, but only while the fragment is still attached.
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.unknown_error));
                userSession.clearSession();
            }
        }
    }
}
