/*
 * Supplies the library pager with two pages: the titles array sets the page count and the tab
 * labels, and getItem builds a new fragment for each position.
 */
package app.library;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sellelor.podcast.studio.ui.record.RecordFragment;

/**
 * A wrapper class that manages fragments and maps them to tab clicks.
 */
public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Order must match the cases in getItem, and LibraryFragment relies on index 1.
     */
    private final String[] titles = {"Record new", "Media library"};

    LibraryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return RecordFragment.newInstance();
            case 1:
                return MediaLibraryFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
