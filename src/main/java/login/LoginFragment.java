/*
 * Validates an email and password form, sends the login request through RestBridge and handles the
 * reply. The click handler marks each empty field, stops when offline, shows the progress
 * container and enqueues the call with this fragment as the callback. onResponse and onFailure
 * first check that the fragment is still attached. A success stores the user's profile GUID as the
 * session user and starts MainActivity in a fresh task; every other outcome hides the progress and
 * shows a snackbar.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.objects.User;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import app.util2.PodcastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs an existing user in with email and password (POST session).
 */
public class LoginFragment extends Fragment implements Callback<UserRequest> {

    private RestBridge restBridge;

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private View formView;
    private View progressContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance; the fragment is already attached in onCreate, so
        // getActivity has a value here.
        restBridge = RestBridge.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailLayout = view.findViewById(R.id.fragment_login_email_container);
        emailInput = view.findViewById(R.id.fragment_login_email);
        passwordLayout = view.findViewById(R.id.fragment_login_password_container);
        passwordInput = view.findViewById(R.id.fragment_login_password);
        formView = view.findViewById(R.id.fragment_login_form);
        progressContainer = view.findViewById(R.id.fragment_login_progress_container);
        view.findViewById(R.id.fragment_login_button).setOnClickListener(this::onLoginClicked);
        return view;
    }

    private void onLoginClicked(View v) {
        // Clears the errors from a previous attempt before validating again.
        emailLayout.setError(null);
        passwordLayout.setError(null);
        String email = emailInput.getText() == null ? "" : emailInput.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed; only a
        // completely empty password is refused.
        String password = passwordInput.getText() == null ? "" : passwordInput.getText().toString();

        // Password is checked before email so that, when both are empty, the later requestFocus
        // puts focus on the email field at the top.
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_field_required));
            passwordInput.requestFocus();
        }
        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.error_field_required));
            emailInput.requestFocus();
        }
        // Both checks run before returning so that each empty field shows its own error at the
        // same time.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return;
        }
        if (!PodcastUtils.isNetworkAvailable(getContext())) {
            showError(getString(R.string.you_are_offline));
            return;
        }
        // Stays visible until showError hides it; on success it is left showing while MainActivity
        // starts.
        progressContainer.setVisibility(View.VISIBLE);
        restBridge.login(email, password).enqueue(this);
    }

    private void showError(String message) {
        progressContainer.setVisibility(View.GONE);
        Snackbar.make(formView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
        // The reply can arrive after the user has left this screen; without this check getString
        // and the snackbar would run on a detached fragment.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        UserRequest userRequest = response.body();
        // A non-2xx status or a missing body counts as failure before the body's own error field
        // is examined.
        if (userRequest == null || !response.isSuccessful()) {
            showError(getString(R.string.login_failed));
        } else if (userRequest.getError() != null) {
            String message = userRequest.getError().getMessage();
            showError(message != null ? message : getString(R.string.login_failed));
        } else {
            // Reached only without an error, and getUser must then return a user, since it is
            // dereferenced at once.
            User user = userRequest.getUser();
            restBridge.getSessionStore().setSessionUserId(user.getProfileGuid());
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // back from MainActivity does not return to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
        // Called on network or conversion failure; the stack trace is printed even when the
        // fragment is no longer attached.
        t.printStackTrace();
        // Same attachment check as onResponse, so no error is shown on a detached fragment.
        if (getActivity() != null && isAdded()) {
            showError(getString(R.string.login_failed));
        }
    }
}
