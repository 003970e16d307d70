// Stand-in for Intercom's client (not served): records the registered user, events and attributes
// it is given and sends nothing.
package io.intercom.android.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    private String userId;
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    public synchronized void logEvent(String eventName) {
        events.add(eventName);
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.toMap());
    }

    /** Forgets the registered user and the user's attributes. */
    public synchronized void logout() {
        userId = null;
        attributes.clear();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }
}
