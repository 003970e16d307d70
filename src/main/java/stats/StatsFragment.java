/*
 * Chooses between two layouts from a boolean argument that newInstance sets. The pro layout holds
 * a ViewPager whose adapter builds one ProStatsFragment for each TIME_FRAMES entry and labels each
 * tab from the matching TITLES entry, with a TabLayout that follows the pager. The free layout
 * only offers an upgrade button.
 */
package stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.stats.ProStatsFragment;
import com.sellelor.podcast.studio.ui.stats.ProStatsFragment.TimeFrame;

import java.util.Objects;

import ui.fragments.BaseFragment;

/**
 * The stats tab. With pro stats it pages ProStatsFragment for yesterday, the week and the month;
 * without, it says so and leads to the upgrade page.
 */
public class StatsFragment extends BaseFragment {

    /**
     * Index-aligned with TITLES: a page position picks both the time frame and the tab label, so
     * both arrays must keep the same length and order.
     */
    private static final TimeFrame[] TIME_FRAMES = {TimeFrame.YESTERDAY, TimeFrame.WEEK, TimeFrame.MONTH};
    private static final int[] TITLES = {R.string.stats_tab_yesterday, R.string.stats_tab_week, R.string.stats_tab_month};

    public static StatsFragment newInstance(boolean hasProStats) {
        Bundle args = new Bundle();
        // onCreateView reads this same key. A fragment built without newInstance has no arguments
        // bundle, and requireNonNull there throws.
        args.putBoolean("extraHasProStats", hasProStats);
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Objects.requireNonNull(getArguments()).getBoolean("extraHasProStats")) {
            View view = inflater.inflate(R.layout.fragment_stats_free, container, false);
            view.findViewById(R.id.fragment_stats_free_upgrade).setOnClickListener(v -> openUpgradePage(null, 0));
            return view;
        }

        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        ViewPager viewPager = view.findViewById(R.id.fragment_stats_viewpager);
        // The child manager, because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return TIME_FRAMES.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns a new fragment on each call, because the state adapter destroys
                // off-screen pages and may ask for the same position again later.
                return ProStatsFragment.newInstance(TIME_FRAMES[position]);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 1, for example, gives the week label, matching TimeFrame.WEEK at the
                // same index.
                return getString(TITLES[position]);
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.fragment_stats_tabs);
        // The tabs are built from the adapter's getCount and getPageTitle, which gives three tabs
        // labelled from TITLES.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
