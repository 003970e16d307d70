/*
 * Keeps the session in the app's default SharedPreferences: the session token and its expiry
 * parsed from cookie text, the session user ID and a display name. saveCookies is the only writer
 * of the token and expiry, isLoggedIn reads both, and clearSession removes them with the user ID.
 * Each edit is applied on its own, so writes reach memory at once and storage later.
 */
package com.sellelor.podcast.studio.network;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class SessionStore {

    private Context context;

    public SessionStore(Context context) {
        // Only the application context is kept, so the store does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private long getSessionExpiry() {
        // Stored as milliseconds since the epoch; the default of 0 makes a missing expiry count as
        // already expired.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong("sessionTokenExpires", 0);
    }

    // Removes the current session from preferences
    public void clearSession() {
        // The username key is not removed, so getUsername still returns the last saved name after
        // sign-out.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .remove("sessionToken")
                .apply();
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .remove("sessionTokenExpires")
                .apply();
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .remove("sessionUserId")
                .apply();
    }

    // Returns the current session token
    public String getSessionToken() {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("sessionToken", null);
    }

    // Returns the current session user ID
    public String getSessionUserId() {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("sessionUserId", null);
    }

    // Returns the current user's name
    public String getUsername() {
        // Falls back to "User" when no name has been saved.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("username", "User");
    }

    // Returns TRUE if a session token is stored and not expired, FALSE otherwise
    public boolean isLoggedIn() {
        return getSessionToken() != null &&
                getSessionExpiry() > System.currentTimeMillis();
    }

    // Save cookie values to preferences
    public void saveCookies(String cookieText) {

        String date = null, session = null;
        // Tokens are split on ';' and keep any leading space; the value is the text after the
        // first '=', or the whole token when there is none, e.g. "_session_id=abc" yields "abc".
        StringTokenizer tokenizer = new StringTokenizer(cookieText, ";");
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // The session check comes first, so a token containing both names is read as the
            // session; a later matching token overwrites an earlier one.
            if(token.contains("_session_id")) {
                session = token.substring(token.indexOf('=') + 1, token.length());
            } else if(token.contains("expires")) {
                date = token.substring(token.indexOf('=') + 1, token.length());
            }
        }

        // If there is no expiry or parsing throws ParseException, the expiry stays at the current
        // time, so isLoggedIn turns false at once.
        SimpleDateFormat format = new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss z", Locale.US);
        // The format expects an English day name, a hyphenated day-month-year, a 24-hour time and
        // a zone.
        Date expiry = new Date();
        try {
            if (date != null) {
                expiry = format.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When no session token was found, putString with null removes the key, so getSessionToken
        // then returns null.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("sessionToken", session)
                .apply();
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putLong("sessionTokenExpires", expiry.getTime())
                .apply();
    }

    // Saves the session's user ID
    public void setSessionUserId(String userId) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("sessionUserId", userId)
                .apply();
    }

    // Saves the current username
    public void setUsername(String username) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("username", username)
                .apply();
    }

}
