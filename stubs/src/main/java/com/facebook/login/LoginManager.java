// Stand-in for the Facebook SDK's LoginManager (not served): login opens the stand-in sign-in
// screen (replacement.signin.ProviderSignInActivity) for the fragment's result; its token
// "stub-facebook:<email>" is the login result's access token. No network.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import replacement.signin.ProviderSignInActivity;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // The permissions argument is ignored in this stub, unlike the SDK, which asks the user to
        // grant those read permissions during login.
        fragment.startActivityForResult(ProviderSignInActivity.intent(fragment.requireContext(), "facebook"),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Empty in this stub, unlike the SDK, whose logOut clears the current access token and
     * profile.
     */
    public void logOut() {
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data == null ? null : data.getStringExtra(ProviderSignInActivity.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login failed"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        }
        return true;
    }
}
