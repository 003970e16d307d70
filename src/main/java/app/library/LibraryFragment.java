/*
 * Shows a two-tab pager whose pages come from LibraryPagerAdapter, with the tab strip bound to it.
 * While started, it is registered on the default EventBus and switches to the second page when a
 * SwitchToMediaLibraryTab event arrives. Because the subscription is sticky, an event posted
 * earlier is delivered at registration in onStart, which runs after onCreateView has set
 * viewPager.
 */
package app.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.events.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends Fragment {

    private ViewPager viewPager;

    public static LibraryFragment newInstance() {
        Bundle args = new Bundle();
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        viewPager = view.findViewById(R.id.fragment_library_viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        LibraryPagerAdapter pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.fragment_library_sliding_tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.SwitchToMediaLibraryTab event) {
        try {
            // Index 1 is the media library page in LibraryPagerAdapter, and true animates the
            // scroll.
            viewPager.setCurrentItem(1, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
