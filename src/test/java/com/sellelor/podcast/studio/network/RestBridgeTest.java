package com.sellelor.podcast.studio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Category;
import com.sellelor.podcast.studio.network.objects.EpisodeStat;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.StatsRequest;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.DateFormatting;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The data layer against the replacement server: session cookie, checkResponse, stats, categories, upload. */
public class RestBridgeTest extends StudioTestCase {

    @Test
    public void loginStoresSessionCookieThatLaterRequestsCarry() throws Exception {
        logIn("ann@example.com");
        SessionStore session = bridge().getSessionStore();
        assertTrue(session.getSessionToken().matches("[0-9a-f]{32}"));
        assertTrue(session.isLoggedIn());
        long expires = PreferenceManager.getDefaultSharedPreferences(context).getLong("sessionTokenExpires", 0);
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), expires, 60_000);

        UserRequest user = bridge().getUser().execute().body();
        assertTrue(bridge().checkResponse(user));
        assertEquals("ann@example.com", user.getUser().getEmail());

        assertTrue(bridge().checkResponse(bridge().getUserAccount().execute().body()));
        session.clearSession();
        assertNull(session.getSessionToken());
        assertNull(session.getSessionUserId());
        assertFalse(session.isLoggedIn());
        // Without a stored token a 122 answer signs nobody out.
        UserRequest anonymous = bridge().getUser().execute().body();
        assertEquals(122, anonymous.getError().getCode().intValue());
        assertFalse(bridge().checkResponse(anonymous));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void checkResponseKeepsSessionOnErrorsAndSignsOutOnInvalidSession() throws Exception {
        logIn("bob@example.com");
        String token = bridge().getSessionStore().getSessionToken();

        UserRequest refused = bridge().findUsers("bob@example.com", "wrong").execute().body();
        assertFalse(bridge().checkResponse(refused));
        assertEquals(101, refused.getError().getCode().intValue());
        assertEquals("Wrong email or password", refused.getError().getMessage());
        assertEquals(token, bridge().getSessionStore().getSessionToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        server.expireSessions("bob@example.com");
        assertFalse(bridge().checkResponse(bridge().getUser().execute().body()));
        assertNull(bridge().getSessionStore().getSessionToken());
        Intent showcase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowcaseActivity.class.getName(), showcase.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                showcase.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void statsAnswerReadsTextEpisodeGuids() throws Exception {
        logIn("cat@example.com");
        Media audio = upload(new byte[3000], null);
        String guid = bridge().publishEpisode(audio.getMediaGuid(), "standard", null, "Pilot", "First",
                "full", 1, null, "", true, "clean").execute().body().getEpisode().getEpisodeGuid();
        String today = LocalDate.now().toString();
        server.addStats("cat@example.com", guid, today, 4, 2, 1, 0, 0, 0);

        StatsRequest stats = bridge().getStats(LocalDate.now().minusDays(6).toString(), today, true).execute().body();
        assertTrue(bridge().checkResponse(stats));
        EpisodeStat episode = stats.getEpisodes().get(0);
        assertEquals(guid, episode.getEpisodeGuid());
        assertEquals(7, episode.getEpisodeStatDetails().size());
        assertEquals(today, episode.getEpisodeStatDetails().get(6).getDate());
        assertEquals(4, episode.getEpisodeStatDetails().get(6).getPlayerPlays().intValue());
    }

    @Test
    public void categoriesAskForTheGivenPageAndSize() throws Exception {
        List<Category> all = bridge().getCategories("English", 1, 100).execute().body().getCategories();
        assertTrue(all.size() > 6);
        List<Category> second = bridge().getCategories("English", 2, 3).execute().body().getCategories();
        assertEquals(3, second.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(all.get(3 + i).getCategoryName(), second.get(i).getCategoryName());
        }
    }

    @Test
    public void uploadReportsProgressAndServerKeepsTheBytes() throws Exception {
        logIn("dan@example.com");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        List<Long> progress = new ArrayList<>();
        Media media = upload(bytes, progress);

        // Progress comes before each 8 KB chunk, each time against the file's length.
        assertEquals(Arrays.asList(0L, 20000L, 8192L, 20000L, 16384L, 20000L), progress);
        assertEquals(20000L, media.getFileSize().longValue());
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(media.getUrl()).build())
                .execute().body().bytes();
        assertArrayEquals(bytes, served);

        // The server's ISO date shows as the device's date and time; an unreadable one as "-".
        assertEquals(DateFormatting.formatDateTime(context, Date.from(Instant.parse(media.getUploadedAt()))),
                DateFormatting.formatDateString(context, media.getUploadedAt()));
        assertEquals("-", DateFormatting.formatDateString(context, "yesterday"));
    }

    private Media upload(byte[] bytes, List<Long> progress) throws Exception {
        File file = new File(context.getCacheDir(), "take.m4a");
        Files.write(file.toPath(), bytes);
        Media media = bridge().uploadMediaFileWithProgress(file, "audio/mpeg", (done, total) -> {
            if (progress != null) progress.addAll(Arrays.asList(done, total));
        }).execute().body().getMedia();
        assertEquals("audio", media.getMediaType());
        return media;
    }
}
