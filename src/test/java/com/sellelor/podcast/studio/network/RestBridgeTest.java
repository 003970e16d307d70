/*
 * Exercises the network bridge against the test server from the base class. Logging in stores a
 * session cookie whose expiry lands in default preferences, and later calls carry it. Logging out
 * on the server and clearing locally are then checked separately. Category and city paging are
 * checked by comparing a small page with a slice of a large first page. An upload with a progress
 * callback is checked for its chunk reports, for the bytes the server serves back and for how its
 * upload date is formatted. One test checks the CollectionOps helpers alone.
 */
package com.sellelor.podcast.studio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Category;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.UserRequest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.util2.DateFormatting;
import collections.CollectionOps;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The data layer against the replacement server: session cookie, catalog paging, upload with progress. */
public class RestBridgeTest extends StudioTestCase {

    @Test
    public void loginStoresSessionCookieThatLaterRequestsCarry() throws Exception {
        logIn("ann@example.com");
        SessionStore session = bridge().getSessionStore();
        assertTrue(session.isLoggedIn());
        long expires = PreferenceManager.getDefaultSharedPreferences(context).getLong("sessionTokenExpires", 0);
        // The stored expiry must be within one minute of now plus 30 days; the 60 000 ms tolerance
        // covers the time between login and this read.
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), expires, 60_000);

        UserRequest user = bridge().getUser().execute().body();
        assertTrue(bridge().checkResponse(user));
        assertEquals("ann@example.com", user.getUser().getEmail());

        // Server logout and clearSession are separate steps; only after the local clear are token,
        // user id and logged-in state all gone.
        assertTrue(bridge().checkResponse(bridge().logout().execute().body()));
        session.clearSession();
        assertNull(session.getSessionToken());
        assertNull(session.getSessionUserId());
        assertFalse(session.isLoggedIn());
        // Without a stored token a 122 answer signs nobody out.
        UserRequest anonymous = bridge().getUser().execute().body();
        assertEquals(122, anonymous.getError().getCode().intValue());
        assertFalse(bridge().checkResponse(anonymous));
        // No started activity shows that the failed check opened no screen.
        assertNull(shadowOf((Application) context).getNextStartedActivity());

        // A session cookie without an expiry is kept, but counts as expired.
        session.saveCookies("_session_id=abc; path=/");
        assertEquals("abc", session.getSessionToken());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void categoriesAskForTheGivenPageAndSize() throws Exception {
        // Page 1 of size 100 is the reference list; it must hold more than six so that page 2 of
        // size 3 is full.
        List<Category> all = bridge().getCategories("English", 1, 100).execute().body().getCategories();
        assertTrue(all.size() > 6);
        List<Category> second = bridge().getCategories("English", 2, 3).execute().body().getCategories();
        assertEquals(3, second.size());
        for (int i = 0; i < 3; i++) {
            // Pages count from 1: page 2 of size 3 starts at offset (2 − 1) × 3 = 3, so its items
            // match reference indices 3 to 5.
            assertEquals(all.get(3 + i).getCategoryName(), second.get(i).getCategoryName());
        }
        List<String> cities = bridge().getCities(1, 100).execute().body().getCities();
        // Cities page the same way; subList(3, 6) is the same three-item window.
        assertEquals(cities.subList(3, 6), bridge().getCities(2, 3).execute().body().getCities());
    }

    @Test
    public void collectionOpsFetchAndReverseElements() {
        List<String> letters = Arrays.asList("a", "b", "c");
        // elementAt counts from zero: index 1 of a, b, c is b.
        assertEquals("b", CollectionOps.elementAt(letters, 1));
        assertEquals(Arrays.asList("c", "b", "a"), CollectionOps.reversedList(letters));
    }

    @Test
    public void uploadReportsProgressAndServerKeepsTheBytes() throws Exception {
        logIn("dan@example.com");
        byte[] bytes = new byte[20000];
        // Casting i * 31 to a byte gives a varying pattern, so reordered or cut bytes show in the
        // final array comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        File file = new File(context.getCacheDir(), "take.m4a");
        Files.write(file.toPath(), bytes);
        List<Long> progress = new ArrayList<>();
        // Worked case: 20 000 bytes in 8 192-byte chunks report 8 192, then 16 384, then 20 000
        // after the last 3 616-byte piece, each paired with the total.
        Media media = bridge().uploadMediaFileWithProgress(file, "audio/mpeg",
                (done, total) -> progress.addAll(Arrays.asList(done, total))).execute().body().getMedia();

        // Progress comes after each 8 KB chunk, each time against the file's length.
        assertEquals(Arrays.asList(8192L, 20000L, 16384L, 20000L, 20000L, 20000L), progress);
        // The returned record must type the file as audio and give its exact length.
        assertEquals("audio", media.getMediaType());
        assertEquals(file.length(), media.getFileSize().longValue());
        // A new OkHttpClient carries no session cookie, so the served bytes are fetched from the
        // media URL without the logged-in session.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(media.getUrl()).build())
                .execute().body().bytes();
        assertArrayEquals(bytes, served);

        // The server's UTC date shows in the device's zone; an unreadable one as "-".
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset from UTC makes any zone handling show in the text;
        // finally restores the previous default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            String shown = DateFormatting.formatDateString(context, media.getUploadedAt());
            assertNotEquals("-", shown);
            // formatDateString must equal formatDateTime applied to the parsed ISO instant, so
            // both show the same local time.
            assertEquals(DateFormatting.formatDateTime(context, Date.from(Instant.parse(media.getUploadedAt()))), shown);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("-", DateFormatting.formatDateString(context, "yesterday"));
    }
}
