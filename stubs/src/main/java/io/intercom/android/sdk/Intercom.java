// Stand-in for Intercom's client (not served): takes the registered user, events and attributes
// it is given and sends nothing.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void logEvent(String eventName) {
    }

    public void updateUser(UserAttributes userAttributes) {
    }

    public void logout() {
    }
}
