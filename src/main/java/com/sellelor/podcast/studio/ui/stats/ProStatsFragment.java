/*
 * Shows ranking and per-day listening statistics, either for the whole podcast or for one chosen
 * episode, over a TimeFrame window, as totals and line charts. onCreateView binds the views, reads
 * the TimeFrame passed by newInstance, shows the loading state and starts loadPodcastStats. The
 * popup menu, pull-to-refresh and the episode picker result then switch between loadPodcastStats
 * and loadEpisodeStats. Both loaders request stats through restBridge for the range from
 * getStartCalendar to getEndCalendar, bucket the answer by yyyy-MM-dd date, and give every day of
 * the range a value, with zero where a day is absent, before writing sums and calling
 * populateChart. showLoading hides the content before a request, and the callbacks call
 * showContent once an answer or failure arrives while the fragment is attached.
 */
package com.sellelor.podcast.studio.ui.stats;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.EpisodeStat;
import com.sellelor.podcast.studio.network.objects.EpisodeStatDetail;
import com.sellelor.podcast.studio.network.objects.PodcastStat;
import com.sellelor.podcast.studio.network.objects.StatsRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import ui.fragments.BaseFragment;
import app.chart.DayOffsetFormatter;
import app.chart.ZeroHidingLabelFormatter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util2.DateFormatting;

/**
 * View references are found once in onCreateView and written later from Retrofit callbacks, which
 * is why each callback checks getActivity() and isAdded() before touching any of them.
 */
public class ProStatsFragment extends BaseFragment {

    /**
     * Request code matched in onActivityResult. It reuses the picker's own constant so that a
     * result coming back from EpisodePickerActivity is recognised.
     */
    private static final int REQ_CODE_EPISODE_PICKER = EpisodePickerActivity.REQUEST_CODE;

    /**
     * Time window for the request. The start goes back one day for YESTERDAY, one week for WEEK
     * and one calendar month for MONTH. The end is always one day before now.
     */
    public enum TimeFrame {
        /**
         * Passed through newInstance as a Serializable argument and read back in onCreateView.
         * With WEEK the start is seven days ago and the end is yesterday, so the day loop yields
         * seven entries. YESTERDAY makes start and end the same day and yields one.
         */
        YESTERDAY, MONTH, WEEK
    }

    /**
     * Only assigned in onCreateView, from the fragment arguments, and reused by every later load,
     * refresh and picker result.
     */
    private TimeFrame timeFrame;

    /**
     * Rank values show "-" when the response has no rank. The change texts show the raw signed
     * number next to an arrow chosen by getChangeIconResource.
     */
    private TextView rankOverallValue;
    private TextView rankOverallChange;
    private TextView rankCategoryValue;
    private TextView rankCategoryChange;
    private ImageView overallChangeIcon;
    private ImageView categoryChangeIcon;
    /**
     * contentContainer, progressBar and refreshLayout are toggled together by showLoading and
     * showContent.
     */
    private View contentContainer;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Expanded-section totals. Each has a twin in the collapsed row that gets the same sum string.
     */
    private TextView totalPlaysNumber;
    private TextView downloadsNumber;
    private TextView playsNumber;
    private TextView mobilePlaysNumber;
    private TextView embedsNumber;
    private TextView visitsNumber;
    private TextView followsNumber;

    /**
     * Collapsed-row totals, written alongside the expanded ones so both show the same number
     * whichever view is visible.
     */
    private TextView totalPlaysNumberCollapsed;
    private TextView downloadsNumberCollapsed;
    private TextView playsNumberCollapsed;
    private TextView mobilePlaysNumberCollapsed;
    private TextView embedsNumberCollapsed;
    private TextView visitsNumberCollapsed;
    private TextView followsNumberCollapsed;

    /**
     * One chart per metric, each redrawn by populateChart with a list ordered most recent day
     * first. The visits and follows charts are filled only by loadPodcastStats.
     */
    private LineChart totalPlaysChart;
    private LineChart downloadsChart;
    private LineChart playsChart;
    private LineChart mobilePlaysChart;
    private LineChart embedsChart;
    private LineChart visitsChart;
    private LineChart followsChart;

    /**
     * Header texts. They hold the title and publish date of the chosen episode after an episode
     * load, or the all-episodes strings set before a podcast load from the popup or a refresh.
     */
    private TextView episodeTotalStats;
    private TextView episodeSelection;

    /**
     * The visits and follows rows and dividers, hidden for a single episode and shown again for
     * the podcast-wide stats.
     */
    private View visitsContainerCollapsed;
    private View followsContainerCollapsed;
    private View visitsContainer;
    private View followsContainer;
    private View visitsDivider;
    private View followsDivider;

    /**
     * Requests the stats for the window and keeps only the per-day details of the entry whose GUID
     * text equals the episode's GUID; other entries in the answer are ignored. The request passes
     * true as its third argument, where loadPodcastStats passes false. The fixed locale keeps the
     * formatted dates independent of the device locale, and the same formatter is reused in the
     * day loop so the request range and the bucket keys share one format.
     */
    private void loadEpisodeStats(TimeFrame timeFrame, Episode episode) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String start = dateFormat.format(getStartCalendar(timeFrame).getTime());
        String end = dateFormat.format(getEndCalendar().getTime());

        // enqueue runs the call asynchronously. The answer arrives in one of the two callbacks
        // below, possibly after the fragment has been detached.
        restBridge.getStats(start, end, true).enqueue(new Callback<StatsRequest>() {
            @Override
            public void onResponse(@NonNull Call<StatsRequest> call, @NonNull Response<StatsRequest> response) {
                // Once the fragment is detached, touching its views or calling getString would
                // fail, so the answer is dropped and the views are left as they were.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // Content is shown before parsing, so the spinner clears on success and on error
                // alike.
                showContent();

                StatsRequest statsRequest = response.body();
                // A null body or a failed checkResponse falls through to the error branches below.
                if (statsRequest != null && restBridge.checkResponse(response.body())) {
                    // getOverall is typed Object, so String.valueOf prints either its value or
                    // "-".
                    Object overall = statsRequest.getRank().getOverall();
                    rankOverallValue.setText(String.valueOf(overall == null ? "-" : overall));
                    long overallChange = statsRequest.getRank().getOverallChange();
                    overallChangeIcon.setImageResource(getChangeIconResource(overallChange));
                    // The change is printed as its signed number, e.g. -3 shows "-3" beside the
                    // down arrow.
                    rankOverallChange.setText(String.valueOf(overallChange));

                    Long category = statsRequest.getRank().getCategory();
                    rankCategoryValue.setText(String.valueOf(category != null ? category : "-"));
                    long categoryChange = statsRequest.getRank().getCategoryChange();
                    categoryChangeIcon.setImageResource(getChangeIconResource(categoryChange));
                    rankCategoryChange.setText(String.valueOf(categoryChange));

                    // Per-day buckets keyed by the detail's date string. If two details share a
                    // date, the later put overwrites the earlier one.
                    Map<String, Integer> totalPlaysMap = new HashMap<>();
                    Map<String, Integer> downloadsMap = new HashMap<>();
                    Map<String, Integer> playsMap = new HashMap<>();
                    Map<String, Integer> mobilePlaysMap = new HashMap<>();
                    Map<String, Integer> embedsMap = new HashMap<>();

                    // The header changes only on a good answer; on an error it keeps whatever text
                    // it had.
                    episodeTotalStats.setText(episode.getTitle());
                    episodeSelection.setText(getString(R.string.published_on, DateFormatting.formatDateString(getContext(), episode.getPublishedDatetime())));

                    // String.valueOf turns the stat's GUID, whatever its type, into text for the
                    // comparison. If several entries match, their details go into the same maps,
                    // and a later date entry overwrites an earlier one.
                    for (EpisodeStat episodeStat : statsRequest.getEpisodes()) {
                        if (String.valueOf(episodeStat.getEpisodeGuid()).equals(episode.getEpisodeGuid())) {
                            for (EpisodeStatDetail episodeStatDetail : episodeStat.getEpisodeStatDetails()) {
                                // A missing count is taken as zero. The day's total is the sum of
                                // the four counts, e.g. 3 player plays, 10 downloads, 2 mobile and
                                // 1 embed give 16.
                                int playerPlays = episodeStatDetail.getPlayerPlays() == null ? 0 : episodeStatDetail.getPlayerPlays().intValue();
                                int downloads = episodeStatDetail.getDownloads() == null ? 0 : episodeStatDetail.getDownloads().intValue();
                                int mobilePlays = episodeStatDetail.getMobilePlays() == null ? 0 : episodeStatDetail.getMobilePlays().intValue();
                                int embedPlays = episodeStatDetail.getEmbedPlays() == null ? 0 : episodeStatDetail.getEmbedPlays().intValue();
                                int total = playerPlays + downloads + mobilePlays + embedPlays;

                                totalPlaysMap.put(episodeStatDetail.getDate(), total);
                                downloadsMap.put(episodeStatDetail.getDate(), episodeStatDetail.getDownloads() == null ? 0 : episodeStatDetail.getDownloads().intValue());
                                playsMap.put(episodeStatDetail.getDate(), episodeStatDetail.getPlayerPlays() == null ? 0 : episodeStatDetail.getPlayerPlays().intValue());
                                mobilePlaysMap.put(episodeStatDetail.getDate(), episodeStatDetail.getMobilePlays() == null ? 0 : episodeStatDetail.getMobilePlays().intValue());
                                embedsMap.put(episodeStatDetail.getDate(), episodeStatDetail.getEmbedPlays() == null ? 0 : episodeStatDetail.getEmbedPlays().intValue());
                            }
                        }
                    }

                    // One list per metric with one element per day of the window, in ascending
                    // date order until the reverse below.
                    ArrayList<Integer> totalPlays = new ArrayList<>();
                    ArrayList<Integer> allDownloads = new ArrayList<>();
                    ArrayList<Integer> allPlays = new ArrayList<>();
                    ArrayList<Integer> allMobilePlays = new ArrayList<>();
                    ArrayList<Integer> allEmbeds = new ArrayList<>();

                    // startCalendar is advanced day by day in the loop, so it is a fresh instance
                    // rather than one shared with the request.
                    Calendar startCalendar = getStartCalendar(timeFrame);
                    Calendar endCalendar = getEndCalendar();
                    Date date = startCalendar.getTime();
                    // The yyyy-MM-dd strings are zero-padded and fixed width, so comparing them as
                    // text orders them by date and ignores the time of day. The end day is
                    // included. With WEEK the loop runs seven times, ending on yesterday; with
                    // YESTERDAY it runs once.
                    while (dateFormat.format(date).compareTo(dateFormat.format(endCalendar.getTime())) <= 0) {
                        String stringDate = dateFormat.format(date.getTime());
                        // Days with no bucket get 0, so all lists have the same length and no
                        // gaps.
                        totalPlays.add(totalPlaysMap.containsKey(stringDate) ? totalPlaysMap.get(stringDate) : 0);
                        allDownloads.add(downloadsMap.containsKey(stringDate) ? downloadsMap.get(stringDate) : 0);
                        allPlays.add(playsMap.containsKey(stringDate) ? playsMap.get(stringDate) : 0);
                        allMobilePlays.add(mobilePlaysMap.containsKey(stringDate) ? mobilePlaysMap.get(stringDate) : 0);
                        allEmbeds.add(embedsMap.containsKey(stringDate) ? embedsMap.get(stringDate) : 0);

                        // Adding a day through Calendar rolls over month and year boundaries.
                        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        date = startCalendar.getTime();
                    }

                    // Most recent day first
                    Collections.reverse(totalPlays); Collections.reverse(allDownloads); Collections.reverse(allPlays); Collections.reverse(allMobilePlays); Collections.reverse(allEmbeds);

                    // Sums are kept in long, so adding many per-day int counts cannot overflow an
                    // int. The same string goes into the expanded and the collapsed view.
                    long totalPlaysSum = 0;
                    for (Integer count: totalPlays) totalPlaysSum += count;
                    totalPlaysNumber.setText(String.valueOf(totalPlaysSum));
                    totalPlaysNumberCollapsed.setText(String.valueOf(totalPlaysSum));

                    long allDownloadsSum = 0;
                    for (Integer count: allDownloads) allDownloadsSum += count;
                    downloadsNumber.setText(String.valueOf(allDownloadsSum));
                    downloadsNumberCollapsed.setText(String.valueOf(allDownloadsSum));

                    long allPlaysSum = 0;
                    for (Integer count: allPlays) allPlaysSum += count;
                    playsNumber.setText(String.valueOf(allPlaysSum));
                    playsNumberCollapsed.setText(String.valueOf(allPlaysSum));

                    long allMobilePlaysSum = 0;
                    for (Integer count: allMobilePlays) allMobilePlaysSum += count;
                    mobilePlaysNumber.setText(String.valueOf(allMobilePlaysSum));
                    mobilePlaysNumberCollapsed.setText(String.valueOf(allMobilePlaysSum));

                    long allEmbedsSum = 0;
                    for (Integer count: allEmbeds) allEmbedsSum += count;
                    embedsNumber.setText(String.valueOf(allEmbedsSum));
                    embedsNumberCollapsed.setText(String.valueOf(allEmbedsSum));

                    // The visits and follows charts are not repopulated here and keep their last
                    // data. Only their rows and dividers are hidden.
                    visitsContainerCollapsed.setVisibility(View.GONE);
                    visitsContainer.setVisibility(View.GONE);
                    followsContainer.setVisibility(View.GONE);
                    followsContainerCollapsed.setVisibility(View.GONE);
                    visitsDivider.setVisibility(View.GONE);
                    followsDivider.setVisibility(View.GONE);

                    // Each chart receives its reversed list, so x = 0 is the most recent day.
                    populateChart(totalPlaysChart, totalPlays);
                    populateChart(downloadsChart, allDownloads);
                    populateChart(playsChart, allPlays);
                    populateChart(mobilePlaysChart, allMobilePlays);
                    populateChart(embedsChart, allEmbeds);
                } else if (statsRequest != null && statsRequest.getError() != null) {
                    showSnackbar(statsRequest.getError().getMessage());
                } else {
                    showSnackbar(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StatsRequest> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                showSnackbar(t.getMessage());
                showContent();
            }
        });
    }

    /**
     * Starts from the current moment and moves back by one unit of the window. WEEK_OF_MONTH with
     * -1 steps back seven days, crossing month boundaries as Calendar.add does. MONTH keeps the
     * day of month, clamped to the earlier month's last day when that month is shorter. YESTERDAY
     * lands on the same day as getEndCalendar. A null timeFrame makes the switch throw
     * NullPointerException.
     */
    private Calendar getStartCalendar(TimeFrame timeFrame) {
        Calendar calendar = Calendar.getInstance();

        switch (timeFrame) {
            case YESTERDAY:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case MONTH:
                calendar.add(Calendar.MONTH, -1);
                break;
            case WEEK:
                calendar.add(Calendar.WEEK_OF_MONTH, -1);
        }
        return calendar;
    }

    /**
     * Same flow as loadEpisodeStats, but over the podcast-wide daily stats, with visits and
     * follows as two extra metrics and false as the third request argument. It leaves the header
     * texts alone; callers that need the all-episodes header set it before calling.
     */
    private void loadPodcastStats(TimeFrame timeFrame) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String start = dateFormat.format(getStartCalendar(timeFrame).getTime());
        String end = dateFormat.format(getEndCalendar().getTime());

        restBridge.getStats(start, end, false).enqueue(new Callback<StatsRequest>() {
            @Override
            public void onResponse(@NonNull Call<StatsRequest> call, @NonNull Response<StatsRequest> response) {
                // The answer is dropped when the fragment is detached, as in the episode load.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                showContent();

                StatsRequest statsRequest = response.body();
                if (statsRequest != null && restBridge.checkResponse(response.body())) {
                    // A null overall rank prints "-".
                    rankOverallValue.setText(String.valueOf(statsRequest.getRank().getOverall() == null ? "-" : statsRequest.getRank().getOverall()));
                    long overallChange = statsRequest.getRank().getOverallChange();
                    overallChangeIcon.setImageResource(getChangeIconResource(overallChange));
                    rankOverallChange.setText(String.valueOf(overallChange));

                    Long category = statsRequest.getRank().getCategory();
                    rankCategoryValue.setText(String.valueOf(category != null ? category : "-"));
                    long categoryChange = statsRequest.getRank().getCategoryChange();
                    categoryChangeIcon.setImageResource(getChangeIconResource(categoryChange));
                    rankCategoryChange.setText(String.valueOf(categoryChange));

                    Map<String, Integer> totalPlaysMap = new HashMap<>();
                    Map<String, Integer> downloadsMap = new HashMap<>();
                    Map<String, Integer> playsMap = new HashMap<>();
                    Map<String, Integer> mobilePlaysMap = new HashMap<>();
                    Map<String, Integer> embedsMap = new HashMap<>();
                    Map<String, Integer> visitsMap = new HashMap<>();
                    Map<String, Integer> followsMap = new HashMap<>();

                    // Each PodcastStat is one day. A missing count is taken as zero, and for
                    // duplicate dates the last entry's values are kept.
                    for (PodcastStat podcastStat : statsRequest.getPodcastStats()) {
                        int playerPlays = podcastStat.getPlays() == null ? 0 : podcastStat.getPlays().intValue();
                        int downloads = podcastStat.getDownloads() == null ? 0 : podcastStat.getDownloads().intValue();
                        int mobilePlays = podcastStat.getMobilePlays() == null ? 0 : podcastStat.getMobilePlays().intValue();
                        int embedPlays = podcastStat.getEmbedPlays() == null ? 0 : podcastStat.getEmbedPlays().intValue();
                        // The total covers only the four play kinds; visits and follows are not
                        // part of it.
                        int total = playerPlays + downloads + mobilePlays + embedPlays;

                        totalPlaysMap.put(podcastStat.getDate(), total);
                        downloadsMap.put(podcastStat.getDate(), podcastStat.getDownloads() == null ? 0 : podcastStat.getDownloads().intValue());
                        playsMap.put(podcastStat.getDate(), podcastStat.getPlays() == null ? 0 : podcastStat.getPlays().intValue());
                        mobilePlaysMap.put(podcastStat.getDate(), podcastStat.getMobilePlays() == null ? 0 : podcastStat.getMobilePlays().intValue());
                        embedsMap.put(podcastStat.getDate(), podcastStat.getEmbedPlays() == null ? 0 : podcastStat.getEmbedPlays().intValue());
                        visitsMap.put(podcastStat.getDate(), podcastStat.getVisits() == null ? 0 : podcastStat.getVisits().intValue());
                        followsMap.put(podcastStat.getDate(), podcastStat.getFollows() == null ? 0 : podcastStat.getFollows().intValue());
                    }

                    ArrayList<Integer> totalPlays = new ArrayList<>();
                    ArrayList<Integer> allDownloads = new ArrayList<>();
                    ArrayList<Integer> allPlays = new ArrayList<>();
                    ArrayList<Integer> allMobilePlays = new ArrayList<>();
                    ArrayList<Integer> allEmbeds = new ArrayList<>();
                    ArrayList<Integer> allVisits = new ArrayList<>();
                    ArrayList<Integer> allFollows = new ArrayList<>();

                    Calendar startCalendar = getStartCalendar(timeFrame);
                    Calendar endCalendar = getEndCalendar();
                    Date date = startCalendar.getTime();
                    // Same inclusive day walk as the episode load. With MONTH it yields one
                    // element per day from one month ago up to yesterday, e.g. 30 entries when
                    // that span covers 30 days.
                    while (dateFormat.format(date).compareTo(dateFormat.format(endCalendar.getTime())) <= 0) {
                        String stringDate = dateFormat.format(date.getTime());
                        totalPlays.add(totalPlaysMap.containsKey(stringDate) ? totalPlaysMap.get(stringDate) : 0);
                        allDownloads.add(downloadsMap.containsKey(stringDate) ? downloadsMap.get(stringDate) : 0);
                        allPlays.add(playsMap.containsKey(stringDate) ? playsMap.get(stringDate) : 0);
                        allMobilePlays.add(mobilePlaysMap.containsKey(stringDate) ? mobilePlaysMap.get(stringDate) : 0);
                        allEmbeds.add(embedsMap.containsKey(stringDate) ? embedsMap.get(stringDate) : 0);
                        allVisits.add(visitsMap.containsKey(stringDate) ? visitsMap.get(stringDate) : 0);
                        allFollows.add(followsMap.containsKey(stringDate) ? followsMap.get(stringDate) : 0);

                        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        date = startCalendar.getTime();
                    }

                    // Most recent day first
                    Collections.reverse(totalPlays); Collections.reverse(allDownloads); Collections.reverse(allPlays); Collections.reverse(allMobilePlays); Collections.reverse(allEmbeds); Collections.reverse(allVisits); Collections.reverse(allFollows);

                    long totalPlaysSum = 0;
                    for (Integer count: totalPlays) totalPlaysSum += count;
                    totalPlaysNumber.setText(String.valueOf(totalPlaysSum));
                    totalPlaysNumberCollapsed.setText(String.valueOf(totalPlaysSum));

                    long allDownloadsSum = 0;
                    for (Integer count: allDownloads) allDownloadsSum += count;
                    downloadsNumber.setText(String.valueOf(allDownloadsSum));
                    downloadsNumberCollapsed.setText(String.valueOf(allDownloadsSum));

                    long allPlaysSum = 0;
                    for (Integer count: allPlays) allPlaysSum += count;
                    playsNumber.setText(String.valueOf(allPlaysSum));
                    playsNumberCollapsed.setText(String.valueOf(allPlaysSum));

                    long allMobilePlaysSum = 0;
                    for (Integer count: allMobilePlays) allMobilePlaysSum += count;
                    mobilePlaysNumber.setText(String.valueOf(allMobilePlaysSum));
                    mobilePlaysNumberCollapsed.setText(String.valueOf(allMobilePlaysSum));

                    long allEmbedsSum = 0;
                    for (Integer count: allEmbeds) allEmbedsSum += count;
                    embedsNumber.setText(String.valueOf(allEmbedsSum));
                    embedsNumberCollapsed.setText(String.valueOf(allEmbedsSum));

                    // Visits and follows are summed like the play counts.
                    long allVisitsSum = 0;
                    for (Integer count: allVisits) allVisitsSum += count;
                    visitsNumber.setText(String.valueOf(allVisitsSum));
                    visitsNumberCollapsed.setText(String.valueOf(allVisitsSum));

                    long allFollowsSum = 0;
                    for (Integer count: allFollows) allFollowsSum += count;
                    followsNumber.setText(String.valueOf(allFollowsSum));
                    followsNumberCollapsed.setText(String.valueOf(allFollowsSum));

                    // The collapsed visits and follows rows and their dividers come back here
                    // after an episode load hid them.
                    visitsContainerCollapsed.setVisibility(View.VISIBLE);
                    followsContainerCollapsed.setVisibility(View.VISIBLE);
                    visitsDivider.setVisibility(View.VISIBLE);
                    followsDivider.setVisibility(View.VISIBLE);

                    populateChart(totalPlaysChart, totalPlays);
                    populateChart(downloadsChart, allDownloads);
                    populateChart(playsChart, allPlays);
                    populateChart(mobilePlaysChart, allMobilePlays);
                    populateChart(embedsChart, allEmbeds);
                    // The visits and follows charts are filled only on this path.
                    populateChart(visitsChart, allVisits);
                    populateChart(followsChart, allFollows);
                } else if (statsRequest != null && statsRequest.getError() != null) {
                    showSnackbar(statsRequest.getError().getMessage());
                } else {
                    showSnackbar(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StatsRequest> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                showSnackbar(t.getMessage());
                showContent();
            }
        });
    }

    /**
     * The window ends yesterday, not today. The time of day is kept, but only the formatted date
     * is used.
     */
    private Calendar getEndCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

    /**
     * Undoes showLoading and also stops the pull-to-refresh spinner, so it ends a loading state
     * whether it began from showLoading or from a swipe.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_EPISODE_PICKER && resultCode == Activity.RESULT_OK) {
            Episode episode = (Episode) data.getSerializableExtra("extraEpisode");
            if (episode != null) {
                // The episode load shows the content once it answers.
                loadEpisodeStats(timeFrame, episode);
                return;
            }
        }
        showContent();
    }

    /**
     * Pull-to-refresh always reloads the podcast-wide stats, so the header returns to them too.
     */
    private void refreshStats() {
        episodeTotalStats.setText(R.string.total_stats);
        episodeSelection.setText(R.string.data_from_all_of_your_episodes);
        loadPodcastStats(timeFrame);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pro_stats, container, false);

        timeFrame = (TimeFrame) Objects.requireNonNull(getArguments()).getSerializable("extraTimeFrame");

        rankOverallValue = root.findViewById(R.id.fragment_pro_stats_rank_overall_value);
        rankOverallChange = root.findViewById(R.id.fragment_pro_stats_rank_overall_change);
        rankCategoryValue = root.findViewById(R.id.fragment_pro_stats_rank_category_value);
        rankCategoryChange = root.findViewById(R.id.fragment_pro_stats_rank_category_change);
        overallChangeIcon = root.findViewById(R.id.fragment_pro_stats_rank_overall_change_icon);
        categoryChangeIcon = root.findViewById(R.id.fragment_pro_stats_rank_category_change_icon);
        contentContainer = root.findViewById(R.id.fragment_pro_stats_container);
        progressBar = root.findViewById(R.id.fragment_pro_stats_progress);
        refreshLayout = root.findViewById(R.id.fragment_pro_stats_refresh);
        // Pull-to-refresh stays disabled until the first load answers, because showLoading below
        // turns it off.
        refreshLayout.setOnRefreshListener(this::refreshStats);

        totalPlaysNumber = root.findViewById(R.id.fragment_pro_stats_total_plays_number);
        downloadsNumber = root.findViewById(R.id.fragment_pro_stats_downloads_number);
        playsNumber = root.findViewById(R.id.fragment_pro_stats_plays_number);
        mobilePlaysNumber = root.findViewById(R.id.fragment_pro_stats_mobile_plays_number);
        embedsNumber = root.findViewById(R.id.fragment_pro_stats_embeds_number);
        visitsNumber = root.findViewById(R.id.fragment_pro_stats_visits_number);
        followsNumber = root.findViewById(R.id.fragment_pro_stats_follows_number);

        totalPlaysNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_total_plays_number_collapsed);
        downloadsNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_downloads_number_collapsed);
        playsNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_plays_number_collapsed);
        mobilePlaysNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_mobile_plays_number_collapsed);
        visitsNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_visits_number_collapsed);
        embedsNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_embeds_number_collapsed);
        followsNumberCollapsed = root.findViewById(R.id.fragment_pro_stats_follows_number_collapsed);

        visitsDivider = root.findViewById(R.id.fragment_pro_stats_visits_divider);
        followsDivider = root.findViewById(R.id.fragment_pro_stats_follows_divider);
        visitsContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_visits_container_collapsed);
        visitsContainer = root.findViewById(R.id.fragment_pro_stats_visits_container);
        followsContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_follows_container_collapsed);
        followsContainer = root.findViewById(R.id.fragment_pro_stats_follows_container);

        episodeTotalStats = root.findViewById(R.id.fragment_pro_stats_episode_total_stats);
        episodeSelection = root.findViewById(R.id.fragment_pro_stats_episode_selection);
        View episodesButton = root.findViewById(R.id.fragment_pro_stats_episodes);
        // The click opens the episode popup anchored on this button.
        episodesButton.setOnClickListener((v) -> showEpisodePopupMenu(root, episodesButton, v));

        // For YESTERDAY the arrows are hidden and no row gets expand or collapse listeners, so
        // each row keeps the state the layout gives it.
        if (timeFrame == TimeFrame.YESTERDAY) {
            root.findViewById(R.id.fragment_pro_stats_total_plays_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_downloads_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_plays_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_mobile_plays_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_embeds_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_visits_number_arrow_collapsed).setVisibility(View.GONE);
            root.findViewById(R.id.fragment_pro_stats_follows_number_arrow_collapsed).setVisibility(View.GONE);
        } else {
            View totalPlaysContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_total_plays_container_collapsed);
            View totalPlaysContainer = root.findViewById(R.id.fragment_pro_stats_total_plays_container);
            View downloadsContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_downloads_container_collapsed);
            View downloadsContainer = root.findViewById(R.id.fragment_pro_stats_downloads_container);
            View playsContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_plays_container_collapsed);
            View playsContainer = root.findViewById(R.id.fragment_pro_stats_plays_container);
            View mobilePlaysContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_mobile_plays_container_collapsed);
            View mobilePlaysContainer = root.findViewById(R.id.fragment_pro_stats_mobile_plays_container);
            View embedsContainerCollapsed = root.findViewById(R.id.fragment_pro_stats_embeds_container_collapsed);
            View embedsContainer = root.findViewById(R.id.fragment_pro_stats_embeds_container);

            bindCollapsedRowClick(totalPlaysContainerCollapsed, totalPlaysContainer);
            bindExpandedViewClick(totalPlaysContainerCollapsed, totalPlaysContainer);
            bindCollapsedRowClick(downloadsContainerCollapsed, downloadsContainer);
            bindExpandedViewClick(downloadsContainerCollapsed, downloadsContainer);
            bindCollapsedRowClick(playsContainerCollapsed, playsContainer);
            bindExpandedViewClick(playsContainerCollapsed, playsContainer);
            bindCollapsedRowClick(mobilePlaysContainerCollapsed, mobilePlaysContainer);
            bindExpandedViewClick(mobilePlaysContainerCollapsed, mobilePlaysContainer);
            bindCollapsedRowClick(embedsContainerCollapsed, embedsContainer);
            bindExpandedViewClick(embedsContainerCollapsed, embedsContainer);
            bindCollapsedRowClick(visitsContainerCollapsed, visitsContainer);
            bindExpandedViewClick(visitsContainerCollapsed, visitsContainer);
            bindCollapsedRowClick(followsContainerCollapsed, followsContainer);
            bindExpandedViewClick(followsContainerCollapsed, followsContainer);
        }

        totalPlaysChart = root.findViewById(R.id.fragment_pro_stats_total_plays_chart);
        downloadsChart = root.findViewById(R.id.fragment_pro_stats_downloads_chart);
        playsChart = root.findViewById(R.id.fragment_pro_stats_plays_chart);
        mobilePlaysChart = root.findViewById(R.id.fragment_pro_stats_mobile_plays_chart);
        embedsChart = root.findViewById(R.id.fragment_pro_stats_embeds_chart);
        visitsChart = root.findViewById(R.id.fragment_pro_stats_visits_chart);
        followsChart = root.findViewById(R.id.fragment_pro_stats_follows_chart);

        // Enabling CHANGING animates the container's own size change when a section expands or
        // collapses, in addition to the appear and disappear animations that LayoutTransition runs
        // by default.
        ViewGroup transitionsContainer = root.findViewById(R.id.fragment_pro_stats_container);
        transitionsContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Loading state first, then the first request; its callbacks call showContent.
        showLoading();
        loadPodcastStats(timeFrame);

        return root;
    }

    /**
     * Builds a new popup from the stats menu on each click; the chosen item goes to
     * onPopupItemClicked.
     */
    private void showEpisodePopupMenu(@NonNull View root, @NonNull View anchor, View clicked) {
        PopupMenu popup = new PopupMenu(root.getContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.menu_stats_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onPopupItemClicked);
        popup.show();
    }

    /**
     * All episodes resets the header and reloads the podcast stats. Single episode launches the
     * picker and shows the loading state, which onActivityResult later clears or follows with the
     * episode load. Any other item does nothing.
     */
    private boolean onPopupItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_all_episodes:
                showLoading();
                episodeTotalStats.setText(R.string.total_stats);
                episodeSelection.setText(R.string.data_from_all_of_your_episodes);
                loadPodcastStats(timeFrame);
                break;
            case R.id.popup_single_episode:
                EpisodePickerActivity.start(this);
                showLoading();
                break;
        }

        return false;
    }

    /**
     * Hides the collapsed row and shows the expanded section. With CHANGING enabled, the container
     * animates the resize.
     */
    private static void expandSection(View collapsed, View expanded, View clicked) {
        collapsed.setVisibility(View.GONE);
        expanded.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse swap, back to the one-line row.
     */
    private static void collapseSection(View collapsed, View expanded, View clicked) {
        collapsed.setVisibility(View.VISIBLE);
        expanded.setVisibility(View.GONE);
    }

    /**
     * Disables pull-to-refresh so a swipe cannot start another request while loading; showContent
     * enables it again.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(false);
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Used together with bindExpandedViewClick on the same two views, so a row toggles back and
     * forth. Binding only one of them would leave the section stuck open or stuck closed.
     */
    private void bindCollapsedRowClick(View collapsed, View expanded) {
        collapsed.setOnClickListener(view -> expandSection(collapsed, expanded, view));
    }

    private void bindExpandedViewClick(View collapsed, View expanded) {
        expanded.setOnClickListener(view -> collapseSection(collapsed, expanded, view));
    }

    /**
     * Stores the time frame under "extraTimeFrame", the key onCreateView reads. A fragment created
     * any other way has null arguments, and onCreateView throws.
     */
    public static ProStatsFragment newInstance(ProStatsFragment.TimeFrame timeFrame) {
        Bundle extras = new Bundle();
        extras.putSerializable("extraTimeFrame", timeFrame);
        ProStatsFragment fragment = new ProStatsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Configures the chart and replaces its data with one line whose x values are list indexes
     * 0..n-1 and whose y values are the counts. Because the lists are reversed, x = 0 is
     * yesterday, and DayOffsetFormatter labels the x axis from these indexes. Each load calls it
     * again, which reapplies the same settings and restarts the 250 ms Y animation.
     */
    private void populateChart(LineChart chart, List<Integer> list) {
        // requireNonNull throws if the fragment has no context. Its callers run only after the
        // attach check.
        int axisColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.secondaryText);
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        // With touch off, the chart cannot be panned, zoomed or highlighted.
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);

        chart.getLegend().setEnabled(false);

        chart.animateY(250);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole indexes, one per day.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new DayOffsetFormatter());
        xAxis.setTextColor(axisColor);
        xAxis.setGridColor(axisColor);
        xAxis.setAxisLineColor(axisColor);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setValueFormatter(new LargeValueFormatter());
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Counts are whole and non-negative here, so the y axis is pinned at 0 and its labels step
        // by at least 1. LargeValueFormatter shortens large values with a magnitude suffix.
        yAxis.setAxisMinimum(0f);
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);
        yAxis.setTextColor(axisColor);
        yAxis.setGridColor(axisColor);
        yAxis.setAxisLineColor(axisColor);
        yAxis.setDrawTopYLabelEntry(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        // Only the left axis is used; the right one is disabled entirely.
        rightAxis.setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Each int count becomes a float y value at x = i.
            values.add(i, new Entry(i, list.get(i)));
        }

        LineDataSet dataSet;

        // The label is empty because the legend is disabled.
        dataSet = new LineDataSet(values, "");
        dataSet.setColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimary));
        dataSet.setLineWidth(2f);
        // Filled drawing shades the area under the line.
        dataSet.setDrawFilled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData data = new LineData(dataSets);
        data.setValueFormatter(new ZeroHidingLabelFormatter());
        data.setDrawValues(false);
        data.setValueTextSize(10f);

        // setData replaces any data this chart showed before.
        chart.setData(data);
    }

    /**
     * Only a positive change gets the green up arrow. Zero and negative changes both get the red
     * down arrow, so a change of 0 shows a down arrow.
     */
    private int getChangeIconResource(long change) {
        int changeIcon;
        if (change > 0) {
            changeIcon = R.drawable.ic_arrow_drop_up_green_24dp;
        } else {
            changeIcon = R.drawable.ic_arrow_drop_down_red_24dp;
        }
        return changeIcon;
    }
}
