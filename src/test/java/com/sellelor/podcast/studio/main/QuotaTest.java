/*
 * Checks the quota screen against the account on the test server. One 3000-byte upload is
 * downloaded once, so storage and bandwidth usage are both 3000 bytes. The screen shows that usage
 * as text, as percentages of each limit and as a bar chart, and its back button closes it.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.quota.QuotaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QuotaTest extends MainTestCase {

    @Test
    public void quotaShowsStorageAndBandwidthUsedAgainstLimits() throws Exception {
        logIn("gil@example.com");
        Media media = upload("intro.m4a", "audio/mp4", new byte[3000]);
        // Fetching the media's URL once makes the server count its 3000 bytes against bandwidth,
        // so both figures below are 3000 bytes.
        new OkHttpClient().newCall(new Request.Builder().url(media.getUrl()).build()).execute().close();
        server.setQuota("gil@example.com", 10_000, 12_000);

        QuotaActivity quota = Robolectric.buildActivity(QuotaActivity.class).setup().get();
        TextView storage = quota.findViewById(R.id.fragment_quota_storage_text);
        waitUntil(() -> storage.getText().length() > 0);
        assertEquals(View.GONE, quota.findViewById(R.id.fragment_quota_progress).getVisibility());
        assertEquals("Test Podcaster", ((TextView) quota.findViewById(R.id.fragment_quota_name)).getText().toString());
        // Sizes are divided by 1024: 3000/1024 ≈ 2.93 shows as 2.9 KB and 10000/1024 ≈ 9.77 shows
        // as 9.8 KB, and 3000 of 10000 is 30%.
        assertEquals("2.9 KB of 9.8 KB storage used (30%)", storage.getText().toString());
        // The same rule applies to bandwidth: 12000/1024 ≈ 11.72 shows as 11.7 KB, and 3000 of
        // 12000 is 25%.
        assertEquals("2.9 KB of 11.7 KB bandwidth used (25%)",
                ((TextView) quota.findViewById(R.id.fragment_quota_bandwidth_text)).getText().toString());
        HorizontalBarChart chart = quota.findViewById(R.id.fragment_quota_storage);
        // The chart plots megabytes (bytes over 1048576) and uses the storage limit as the axis
        // maximum.
        assertEquals(3000 / 1048576f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 1e-6);
        assertEquals(10_000 / 1048576f, chart.getAxisLeft().getAxisMaximum(), 1e-6);

        quota.findViewById(R.id.fragment_quota_back_button).performClick();
        assertTrue(quota.isFinishing());
    }
}
