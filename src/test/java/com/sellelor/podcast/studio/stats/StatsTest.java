/*
 * Checks the stats tab of the main screen against figures seeded per day on the test server.
 * record seeds a podcast-wide day whose six counts are multiples of n, so each figure shown is n
 * times a fixed factor; assertTotals and times build the expected text and chart values from those
 * factors. openStatsTab stores the controller that closeMain destroys after each test, and page
 * selects a tab and waits for that time frame's page to load. Other tests cover the upgrade link
 * for accounts without pro stats, picking one episode, retrying a failed picker page and
 * pull-to-refresh.
 */
package com.sellelor.podcast.studio.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.stats.EpisodePickerActivity;
import com.sellelor.podcast.studio.ui.stats.ProStatsFragment.TimeFrame;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.util2.PodcastUtils;

public class StatsTest extends StudioTestCase {
    private static final String PRO = "pro@example.com";
    // The seven figures in screen order and the share of one day record (n * factor) each holds.
    private static final int[] NUMBERS = {R.id.fragment_pro_stats_total_plays_number, R.id.fragment_pro_stats_downloads_number,
            R.id.fragment_pro_stats_plays_number, R.id.fragment_pro_stats_mobile_plays_number,
            R.id.fragment_pro_stats_embeds_number, R.id.fragment_pro_stats_visits_number, R.id.fragment_pro_stats_follows_number};
    /**
     * Charts in the same order as NUMBERS, so index i of both arrays and of FACTORS refers to one
     * figure.
     */
    private static final int[] CHARTS = {R.id.fragment_pro_stats_total_plays_chart, R.id.fragment_pro_stats_downloads_chart,
            R.id.fragment_pro_stats_plays_chart, R.id.fragment_pro_stats_mobile_plays_chart,
            R.id.fragment_pro_stats_embeds_chart, R.id.fragment_pro_stats_visits_chart, R.id.fragment_pro_stats_follows_chart};
    /**
     * The total-plays factor of 10 is plays + downloads + mobile plays + embeds from record: 1 + 2
     * + 3 + 4; the episode test's 14 follows the same sum.
     */
    private static final int[] FACTORS = {10, 2, 1, 3, 4, 5, 6};

    /**
     * Fixed once per test, so every seeded date and expected window shares the same today.
     */
    private final LocalDate today = LocalDate.now();
    private ActivityController<MainActivity> controller;

    /**
     * Only tests that called openStatsTab have an activity to tear down; the others leave
     * controller null.
     */
    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A podcast record of n plays, 2n downloads, 3n mobile plays, 4n embeds, 5n visits, 6n follows. */
    private void record(String email, int daysAgo, int n) {
        // LocalDate.toString sends the day as ISO year-month-day.
        server.addStats(email, null, today.minusDays(daysAgo).toString(), n, 2 * n, 3 * n, 4 * n, 5 * n, 6 * n);
    }

    private MainActivity openStatsTab() {
        // Marks the showcase as seen before main is built, then waits for main's progress overlay
        // to hide before tapping the stats item.
        PodcastUtils.markShowcaseShown(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        main.findNavigationView(R.id.bottom_nav_stats).performClick();
        waitUntil(() -> true);
        return main;
    }

    /** Selects the page's tab and returns its view once its stats have arrived. */
    private View page(MainActivity main, int tab, TimeFrame frame) {
        ((TabLayout) main.findViewById(R.id.fragment_stats_tabs)).getTabAt(tab).view.performClick();
        // The stats fragment is found by its stats tag; its child pages appear only once the pager
        // creates them, so the lookup is polled.
        Fragment stats = main.getSupportFragmentManager().findFragmentByTag("stats");
        waitUntil(() -> pageFragment(stats, frame) != null);
        View page = pageFragment(stats, frame).getView();
        // The page's own progress view hiding marks its data as loaded.
        waitUntil(() -> page.findViewById(R.id.fragment_pro_stats_progress).getVisibility() == View.GONE);
        return page;
    }

    /**
     * Returns the child page whose extraTimeFrame argument is the wanted constant, compared by
     * identity as enum constants allow; pages without a view yet are skipped, and null means none
     * matched.
     */
    private static Fragment pageFragment(Fragment stats, TimeFrame frame) {
        for (Fragment f : stats.getChildFragmentManager().getFragments())
            if (f.getView() != null && f.requireArguments().getSerializable("extraTimeFrame") == frame) return f;
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The seven figures: each the window's record multipliers summed, times its factor. */
    private static void assertTotals(View page, int n) {
        // For the week test n = 111, so total plays must read 1110 and follows 666.
        for (int i = 0; i < NUMBERS.length; i++) assertEquals(String.valueOf(n * FACTORS[i]), text(page, NUMBERS[i]));
    }

    /**
     * Reads the first data set; each entry's x must equal its index, so the y list is in index
     * order from x = 0.
     */
    private static List<Float> entries(View page, int chartId) {
        ILineDataSet set = ((LineChart) page.findViewById(chartId)).getData().getDataSetByIndex(0);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            assertEquals(i, set.getEntryForIndex(i).getX(), 0f);
            ys.add(set.getEntryForIndex(i).getY());
        }
        return ys;
    }

    /**
     * Multiplies each per-day value by one factor: times(10, 1, 10) gives 10.0 and 100.0.
     */
    private static List<Float> times(int factor, int... n) {
        List<Float> ys = new ArrayList<>();
        for (int v : n) ys.add((float) v * factor);
        return ys;
    }

    @Test
    public void withoutProStatsTheTabLeadsToTheUpgradePage() throws Exception {
        logIn("free@example.com");
        MainActivity main = openStatsTab();

        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_stats_free_text).getVisibility());
        assertNull(main.findViewById(R.id.fragment_stats_viewpager));
        // The upgrade button opens a VIEW intent whose query carries command=upgrade and the
        // current session token.
        main.findViewById(R.id.fragment_stats_free_upgrade).performClick();
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("upgrade", upgrade.getData().getQueryParameter("command"));
        assertEquals(bridge().getSessionStore().getSessionToken(), upgrade.getData().getQueryParameter("token"));
    }

    @Test
    public void yesterdayAndWeekPagesSumTheServerDays() throws Exception {
        logIn(PRO);
        setHasProStats(PRO);
        // The rival's day stays out of this podcast's totals but gives the ranking another podcast
        // to compare against.
        server.createAccount("Rival", "rival@example.com", "secret123");
        record("rival@example.com", 1, 500);
        record(PRO, 0, 1000);   // today: after every window
        record(PRO, 1, 1);
        record(PRO, 2, 10);
        record(PRO, 7, 100);
        record(PRO, 8, 10000);  // the day before the week
        MainActivity main = openStatsTab();

        TabLayout tabs = main.findViewById(R.id.fragment_stats_tabs);
        // Three tabs, with the month tab at index 2; page below uses 0 for yesterday and 1 for the
        // week.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Month", tabs.getTabAt(2).getText().toString());

        // YESTERDAY holds that one day only.
        View yesterday = page(main, 0, TimeFrame.YESTERDAY);
        assertTotals(yesterday, 1);
        assertEquals(times(10, 1), entries(yesterday, R.id.fragment_pro_stats_total_plays_chart));

        View week = page(main, 1, TimeFrame.WEEK);
        // The week covers 1 to 7 days ago: 1 + 10 + 100 = 111, leaving out today's 1000 and the 10
        // 000 from 8 days ago.
        assertTotals(week, 111);
        // Index i is i + 1 days ago: index 0 holds yesterday's 1, index 1 the 10, index 6 the 100,
        // and days with no record are 0.
        for (int i = 0; i < CHARTS.length; i++)
            assertEquals(times(FACTORS[i], 1, 10, 0, 0, 0, 0, 100), entries(week, CHARTS[i]));
        // The rival has more listens this week; in the week before only this podcast had any.
        assertEquals("2", text(week, R.id.fragment_pro_stats_rank_overall_value));
        // Rank 1 the week before and rank 2 now show as a change of -1.
        assertEquals("-1", text(week, R.id.fragment_pro_stats_rank_overall_change));
        assertEquals("-", text(week, R.id.fragment_pro_stats_rank_category_value));
        assertEquals(View.VISIBLE, week.findViewById(R.id.fragment_pro_stats_visits_container_collapsed).getVisibility());
    }

    @Test
    public void monthWindowEndsYesterdayAndCountsOnlyItsDays() throws Exception {
        logIn(PRO);
        setHasProStats(PRO);
        LocalDate start = today.minusMonths(1);
        // days is the calendar length of the month ending today, so it varies with the month;
        // record(days) lands on the window's first day.
        int days = (int) ChronoUnit.DAYS.between(start, today);
        record(PRO, days + 1, 1000);  // the day before the window
        record(PRO, days, 100);       // the window's first day
        record(PRO, 1, 7);            // yesterday, the window's last day
        record(PRO, 0, 10000);        // today, the day after
        MainActivity main = openStatsTab();

        View month = page(main, 2, TimeFrame.MONTH);
        // 107 = 100 from the first day + 7 from yesterday; the day before the window and today are
        // left out.
        assertTotals(month, 107);
        List<Float> totals = entries(month, R.id.fragment_pro_stats_total_plays_chart);
        assertEquals(days, totals.size());
        // Entry 0 is yesterday, 7 × 10 = 70; the last entry, index days − 1, is the window's first
        // day, 100 × 10 = 1000.
        assertEquals(70f, totals.get(0), 0f);
        assertEquals(1000f, totals.get(days - 1), 0f);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The x-axis label for index 0 must be yesterday as a day number and short English month.
        assertEquals(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(yesterday.getTime()),
                ((LineChart) month.findViewById(R.id.fragment_pro_stats_total_plays_chart)).getXAxis().getValueFormatter().getFormattedValue(0));
    }

    @Test
    public void pickedEpisodeShowsItsOwnFigures() throws Exception {
        logIn(PRO);
        setHasProStats(PRO);
        String first = publish("First");
        String second = publish("Second");
        // Episode-level days for yesterday and three days ago; the podcast-wide 9 from two days
        // ago must not enter the figures once an episode is picked.
        server.addStats(PRO, first, today.minusDays(1).toString(), 7, 7, 7, 7, 0, 0);
        server.addStats(PRO, second, today.minusDays(1).toString(), 3, 5, 2, 0, 0, 0);
        server.addStats(PRO, second, today.minusDays(3).toString(), 1, 1, 1, 1, 0, 0);
        record(PRO, 2, 9);
        MainActivity main = openStatsTab();
        View week = page(main, 1, TimeFrame.WEEK);

        week.findViewById(R.id.fragment_pro_stats_episodes).performClick();
        // The popup's second item: "Single episode".
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        waitUntil(() -> true);

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EpisodePickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        EpisodePickerActivity picker = Robolectric.buildActivity(EpisodePickerActivity.class, asked.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.fragment_episode_picker_list);
        // The picker lists the two published episodes; tapping the row named Second must finish it
        // with RESULT_OK.
        waitUntil(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.item_stat_episode_name).equals("Second")) list.getChildAt(i).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result goes back to main through receiveResult with the intent main started
        // it with.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> text(week, R.id.fragment_pro_stats_episode_total_stats).equals("Second"));
        // Second's two days summed: total 14 = (3 + 5 + 2 + 0) + (1 + 1 + 1 + 1), downloads 6,
        // plays 4, mobile plays 3, embeds 1.
        assertEquals(Arrays.asList("14", "6", "4", "3", "1"), Arrays.asList(text(week, NUMBERS[0]), text(week, NUMBERS[1]),
                text(week, NUMBERS[2]), text(week, NUMBERS[3]), text(week, NUMBERS[4])));
        // Total-plays chart: index 0, yesterday, holds 10 and index 2, three days ago, holds 4.
        assertEquals(Arrays.asList(10f, 0f, 4f, 0f, 0f, 0f, 0f), entries(week, R.id.fragment_pro_stats_total_plays_chart));
        // With an episode picked, the visits and follows sections are hidden.
        assertEquals(View.GONE, week.findViewById(R.id.fragment_pro_stats_visits_container_collapsed).getVisibility());
        assertEquals(View.GONE, week.findViewById(R.id.fragment_pro_stats_follows_container_collapsed).getVisibility());

        // A pull brings back the podcast-wide figures, and their header with them.
        pull(week.findViewById(R.id.fragment_pro_stats_refresh));
        waitUntil(() -> week.findViewById(R.id.fragment_pro_stats_visits_container_collapsed).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.total_stats), text(week, R.id.fragment_pro_stats_episode_total_stats));
        assertEquals(context.getString(R.string.data_from_all_of_your_episodes), text(week, R.id.fragment_pro_stats_episode_selection));
    }

    @Test
    public void pickerAsksAgainForAPageThatFailed() throws Exception {
        logIn(PRO);
        // Pages of 20: pages 1 and 2 hold 40 episodes and page 3 the one left.
        for (int i = 1; i <= 41; i++) publish("Episode " + i);
        EpisodePickerActivity picker = Robolectric.buildActivity(EpisodePickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.fragment_episode_picker_list);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Pages 1 and 2 come in at once; the loading row follows them.
        waitUntil(() -> adapter.getItemCount() == 41);

        // An empty 200 reply for the episodes endpoint makes loading page 3 on scroll fail and
        // raise a snackbar.
        answerWith("user/episodes", 200, null);
        list.scrollBy(0, 100000);
        waitUntil(() -> hasSnackbar(picker.getWindow().getDecorView()));
        // Pointing the override at another path lets the episodes endpoint answer normally again;
        // scrolling up and back down asks for page 3 again.
        answerWith("no-such-path", 200, null);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Page 3 again: its one episode takes the loading row's place.
        waitUntil(() -> adapter.getItemCount() == 41 && adapter.getItemViewType(40) == 0);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        logIn(PRO);
        setHasProStats(PRO);
        record(PRO, 1, 2);
        MainActivity main = openStatsTab();
        View week = page(main, 1, TimeFrame.WEEK);
        assertTotals(week, 2);

        // This day is added after the first load and shows only after a refresh: 2 + 3 = 5, so
        // total plays reads 50.
        record(PRO, 4, 3);
        SwipeRefreshLayout refresh = week.findViewById(R.id.fragment_pro_stats_refresh);
        assertTrue(refresh.isEnabled());
        pull(refresh);
        waitUntil(() -> text(week, NUMBERS[0]).equals("50"));
        assertTotals(week, 5);
        // The spinner must be off once the reload finishes.
        assertFalse(refresh.isRefreshing());
    }

    /**
     * A pull ends in the layout's OnRefreshListener once its spinner settles (a view animation
     * Robolectric does not finish), so the test hands the pull to that listener.
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // mListener is private in SwipeRefreshLayout; setRefreshing(true) puts the layout in its
        // refreshing state before onRefresh runs.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Depth-first search of the window's views for a Snackbar layout.
     */
    private static boolean hasSnackbar(View v) {
        if (v instanceof Snackbar.SnackbarLayout) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasSnackbar(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /**
     * Returns the first ListView found depth-first in the popup's content, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /**
     * Uploads 3000 zero bytes as audio and publishes an episode with that title; returns the
     * episode guid that addStats and the picker test use.
     */
    private String publish(String title) throws Exception {
        File file = new File(context.getCacheDir(), title + ".m4a");
        Files.write(file.toPath(), new byte[3000]);
        Media audio = bridge().uploadMediaFile(file, "audio/mpeg").execute().body().getMedia();
        return bridge().publishEpisode(audio.getMediaGuid(), "standard", null, title, "", "full", 1, null, "", true, "clean")
                .execute().body().getEpisode().getEpisodeGuid();
    }
}
