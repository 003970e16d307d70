/*
 * Sends each named event to both Firebase Analytics and Intercom; parameters and messages reach
 * Firebase only, while Intercom gets only the bare event name.
 */
package app.util2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.intercom.android.sdk.Intercom;

public class AnalyticsLogger {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);

        Intercom.client().logEvent(event);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);

        Intercom.client().logEvent(event);
    }

    /**
     * system_message is written even when null, while user_message is added only when non-null, so
     * Firebase sees that key just when a user message exists.
     */
    public static void logEventWithMessages(Context context, String event, String systemMessage, String userMessage) {
        Bundle params = new Bundle();
        params.putString("system_message", systemMessage);
        if (userMessage != null) {
            params.putString("user_message", userMessage);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);

        Intercom.client().logEvent(event);
    }
}
