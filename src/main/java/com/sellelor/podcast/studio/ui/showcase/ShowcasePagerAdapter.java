/*
 * Supplies the showcase pager's fragments. Positions below the length of the page table build an
 * intro page from that table row, and the single position after them builds the login chooser.
 */
package com.sellelor.podcast.studio.ui.showcase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sellelor.podcast.studio.R;

import app.login.LoginChooserFragment;

/**
 * Four intro pages, then the login chooser.
 */
public class ShowcasePagerAdapter extends FragmentPagerAdapter {

    /**
     * Each row holds a title string, a text string and an image drawable, in the order newInstance
     * takes them.
     */
    private static final int[][] PAGES = {
            {R.string.showcase_title_record, R.string.showcase_text_record, R.drawable.showcase_record},
            {R.string.showcase_title_library, R.string.showcase_text_library, R.drawable.showcase_library},
            {R.string.showcase_title_publish, R.string.showcase_text_publish, R.drawable.showcase_publish},
            {R.string.showcase_title_stats, R.string.showcase_text_stats, R.drawable.showcase_stats},
    };

    public ShowcasePagerAdapter(FragmentManager fm) {
        // Only the page that is showing is resumed; the pages around it are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        if (position < PAGES.length) {
            int[] page = PAGES[position];
            return ShowcasePageFragment.newInstance(page[0], page[1], page[2]);
        }
        return LoginChooserFragment.newInstance();
    }

    @Override
    public int getCount() {
        // One more than the table, for the login page: with four rows, positions 0 to 3 are intro
        // pages and position 4 is the chooser.
        return PAGES.length + 1;
    }
}
