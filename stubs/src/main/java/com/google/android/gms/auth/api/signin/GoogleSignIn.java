// Stand-in for Google Sign-In's GoogleSignIn (not served): reads the account from the stand-in
// sign-in screen's result; no result (cancelled) fails with status 12501 (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import replacement.signin.ProviderSignInActivity;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(ProviderSignInActivity.EXTRA_TOKEN);
        if (token == null) return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        return Tasks.forResult(new GoogleSignInAccount(token));
    }
}
