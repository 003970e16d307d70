package login;

import androidx.fragment.app.Fragment;

/**
 * Makes the email and password login screen of ExistingUserLoginActivity.
 */
public final class LoginFragmentFactory {

    public static final String TAG = "LoginFragment";

    private LoginFragmentFactory() {
    }

    public static Fragment create() {
        return new LoginFragment();
    }
}
