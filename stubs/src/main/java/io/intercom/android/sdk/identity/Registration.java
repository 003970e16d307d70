// Stand-in for Intercom's Registration (not served): the user id to register.
package io.intercom.android.sdk.identity;

public class Registration {
    public Registration withUserId(String userId) {
        return this;
    }
}
