/*
 * Shows the account's name, avatar, and storage and bandwidth quota. onCreateView binds the views
 * and starts one asynchronous user request. On success, its callback hides the progress bar, fills
 * in the name and avatar, and draws one horizontal bar per quota through setupBarChart, with text
 * giving usage, limit and percent. When either limit is missing, both quotas are shown as
 * unlimited against a fixed chart scale. A failed request hides the progress bar and shows the
 * error message in a snackbar; the back button defers to the host activity.
 */
package com.sellelor.podcast.studio.ui.quota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.User;
import com.sellelor.podcast.studio.network.objects.UserRequest;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.fragments.BaseFragment;

import app.util2.PodcastUtils;

public class QuotaFragment extends BaseFragment {
    private ImageView avatarView;
    private TextView nameText;
    private ProgressBar progressBar;
    /**
     * The callback shows both containers and hides the progress bar only when the response passes
     * every check.
     */
    private View containerView;
    private View chartContainer;
    private HorizontalBarChart bandwidthChart;
    private HorizontalBarChart storageChart;
    private TextView storageText;
    private TextView bandwidthText;

    /**
     * Asks restBridge, inherited from BaseFragment, for the user. The reply arrives later through
     * the callback, so every view field must already be bound; onCreateView does that before
     * calling here.
     */
    private void fetchQuota() {
        restBridge.getUser().enqueue(new Callback<UserRequest>() {
            @Override
            public void onResponse(@NonNull Call<UserRequest> call, @NonNull Response<UserRequest> response) {
                // The reply can land after the fragment has left its activity, and getString and
                // the views need an attached fragment, so the callback then does nothing.
                if (getActivity() == null || !isAdded())
                    return;
                UserRequest userResponse = response.body();
                // Goes on only with a non-null body, an HTTP success code and the bridge's own
                // check of the body; otherwise nothing on screen changes.
                if (userResponse != null && response.isSuccessful() &&
                        restBridge.checkResponse(userResponse)) {
                    containerView.setVisibility(View.VISIBLE);
                    chartContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    User user = userResponse.getUser();
                    nameText.setText(user.getFullname());
                    // URLs containing image_noPhoto are not loaded with Glide; a generated person
                    // icon, 88 dp with 16 dp padding on a secondaryText background, is drawn
                    // instead.
                    if (!user.getImageUrl().contains("image_noPhoto"))
                        Glide.with(avatarView)
                                .load(user.getImageUrl())
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(avatarView);
                    else {
                        avatarView.setImageDrawable(new IconicsDrawable(avatarView.getContext(),
                                MaterialDrawerFont.Icon.mdf_person)
                                .colorRes(R.color.md_white_1000)
                                .backgroundColorRes(R.color.secondaryText).sizeDp(88).paddingDp(16));
                    }
                    // Limits and usages are boxed Longs; a null limit sends both quotas to the
                    // unlimited branch below.
                    Long bandwidthLimit = user.getQuota().getBandwidth().getAllowed();
                    Long bandwidthUsage = user.getQuota().getBandwidth().getUsed();
                    Long storageLimit = user.getQuota().getStorage().getAllowed();
                    Long storageUsage = user.getQuota().getStorage().getUsed();
                    if (bandwidthLimit != null && storageLimit != null) {
                        setupBarChart(bandwidthChart, bandwidthLimit, bandwidthUsage, getString(R.string.bandwidth_mb));
                        setupBarChart(storageChart, storageLimit, storageUsage, getString(R.string.storage_mb));
                        // Bandwidth percent is computed in float and truncated to an int:
                        // 250,000,000 of 1,000,000,000 bytes gives 25.0, shown as "25".
                        String bandwidthUsedPercent = "" + (int) (100f * bandwidthUsage / bandwidthLimit);
                        // Storage percent uses long arithmetic, multiplying by 100 before dividing
                        // so integer division keeps the whole percent: 300,000,000 × 100 /
                        // 1,000,000,000 = 30, and 999 of 1,000 bytes gives 99.
                        String storageUsedPercent = "" + (int) (storageUsage * 100L / storageLimit);
                        // The storage_usage string takes the formatted usage, the formatted limit
                        // and the percent, in that order; the bandwidth text below follows the
                        // same pattern.
                        storageText.setText(getString(R.string.storage_usage,
                                PodcastUtils.formatFileSize(storageUsage),
                                PodcastUtils.formatFileSize(storageLimit), storageUsedPercent));
                        bandwidthText.setText(getString(R.string.bandwidth_usage,
                                PodcastUtils.formatFileSize(bandwidthUsage),
                                PodcastUtils.formatFileSize(bandwidthLimit), bandwidthUsedPercent));
                    } else {
                        // With no limit, each bar is drawn against a fixed 10,000,000,000-byte
                        // axis maximum so usage still appears as a bar, and the text uses the
                        // unlimited strings, which carry only the usage.
                        setupBarChart(bandwidthChart, 10_000_000_000L, bandwidthUsage, getString(R.string.bandwidth_mb));
                        setupBarChart(storageChart, 10_000_000_000L, storageUsage, getString(R.string.storage_mb));
                        storageText.setText(getString(R.string.storage_usage_unlimited,
                                PodcastUtils.formatFileSize(storageUsage)));
                        bandwidthText.setText(getString(R.string.bandwidth_usage_unlimited,
                                PodcastUtils.formatFileSize(bandwidthUsage)));
                    }
                }
            }

            // A failure stops the progress bar and shows the error.
            @Override
            public void onFailure(@NonNull Call<UserRequest> call, @NonNull Throwable t) {
                // Same detached-fragment guard as in onResponse.
                if (getActivity() == null || !isAdded())
                    return;
                progressBar.setVisibility(View.GONE);
                showSnackbar(t.getMessage());
            }
        });
    }

    /**
     * requireNonNull throws if the fragment is no longer attached to an activity.
     */
    private void onBackClicked(View v) {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    /**
     * Turns a chart into one read-only bar. Both values go through PodcastUtils.bytesToMegabytes,
     * both Y axes run from 0 to the quota, and a single entry at x = 0 holds the usage, so the
     * bar's length shows usage against the limit; a 500 MB quota with 125 MB used fills a quarter
     * of the axis. setData replaces whatever data the chart held before.
     */
    private void setupBarChart(HorizontalBarChart chart, long quotaMax, long quotaUsed, String label) {
        float maxValue = PodcastUtils.bytesToMegabytes(quotaMax);
        float usedValue = PodcastUtils.bytesToMegabytes(quotaUsed);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        XAxis xaxis = chart.getXAxis();
        // The X axis is hidden because the single bar has no category to label.
        xaxis.setEnabled(false);
        YAxis yaxisLeft = chart.getAxisLeft();
        yaxisLeft.setDrawAxisLine(true);
        yaxisLeft.setDrawGridLines(true);
        // The left and right axes share the same 0 to maxValue range so their scales agree; only
        // the left one draws grid lines.
        yaxisLeft.setAxisMinimum(0f);
        yaxisLeft.setAxisMaximum(maxValue);
        YAxis yaxisRight = chart.getAxisRight();
        yaxisRight.setDrawAxisLine(true);
        yaxisRight.setDrawGridLines(false);
        yaxisRight.setAxisMinimum(0f);
        yaxisRight.setAxisMaximum(maxValue);
        chart.setFitBars(true);
        chart.animateY(200);
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, usedValue));
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // The label becomes the legend text for the only data set.
        dataSets.add(new BarDataSet(entries, label));
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(10f);
        chart.setData(data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_quota, container, false);
        view.findViewById(R.id.fragment_quota_back_button).setOnClickListener((v) -> onBackClicked(v));
        avatarView = view.findViewById(R.id.fragment_quota_image);
        nameText = view.findViewById(R.id.fragment_quota_name);
        progressBar = view.findViewById(R.id.fragment_quota_progress);
        containerView = view.findViewById(R.id.fragment_quota_container);
        bandwidthChart = view.findViewById(R.id.fragment_quota_bandwidth);
        storageChart = view.findViewById(R.id.fragment_quota_storage);
        chartContainer = view.findViewById(R.id.fragment_quota_chart_container);
        storageText = view.findViewById(R.id.fragment_quota_storage_text);
        bandwidthText = view.findViewById(R.id.fragment_quota_bandwidth_text);
        // Called only after every view field is bound, because the callback writes to them.
        fetchQuota();
        return view;
    }
}
