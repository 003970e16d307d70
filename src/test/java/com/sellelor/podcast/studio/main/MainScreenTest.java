package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.group.CoCastShowcaseActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.util2.PodcastUtils;

public class MainScreenTest extends StudioTestCase {
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        return main;
    }

    static String tab(MainActivity main) {
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getTag();
    }

    @Test
    public void loadsProfileAndSwitchesTabsFromLandingAndBottomBar() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("ann@example.com");
        MainActivity main = startMain();

        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_outer_container).getVisibility());
        assertEquals("Test Podcaster", ((TextView) main.findViewById(R.id.material_drawer_account_header_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.material_drawer_account_header_email)).getText().toString());
        assertEquals("landing", tab(main));

        main.findViewById(R.id.fragment_landing_publish).performClick();
        assertEquals(R.id.bottom_nav_publish, main.getBottomNavigation().getSelectedItemId());
        assertEquals("publish", tab(main));
        main.findViewById(R.id.fragment_landing_episodes).performClick();
        assertEquals("episodes", tab(main));

        main.findNavigationView(R.id.bottom_nav_stats).performClick();
        assertEquals("stats", tab(main));
        main.findNavigationView(R.id.bottom_nav_record).performClick();
        assertEquals("recording", tab(main));

        main.findNavigationView(R.id.bottom_nav_settings).performClick();
        waitUntil(() -> true);
        DrawerLayout drawerLayout = main.findViewById(R.id.material_drawer_layout);
        assertTrue(drawerLayout.isDrawerVisible(GravityCompat.START));
        assertEquals(R.id.bottom_nav_record, main.getBottomNavigation().getSelectedItemId());
    }

    @Test
    public void firstStartShowsCoCastShowcaseOverRecording() throws Exception {
        logIn("bob@example.com");
        MainActivity main = startMain();
        assertEquals(CoCastShowcaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("recording", tab(main));
    }

    @Test
    public void expiredSessionSignsOutAndShowsOffline() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("cy@example.com");
        server.expireSessions("cy@example.com");
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_offline).getVisibility());
        assertNull(bridge().getSessionStore().getSessionToken());
        assertEquals(ShowcaseActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickySwitchToEpisodesTabIsConsumedOnce() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("di@example.com");
        MainActivity main = startMain();
        EventBus.getDefault().postSticky(new PostEvent.SwitchToEpisodesTab());
        assertEquals("episodes", tab(main));

        main.findNavigationView(R.id.bottom_nav_record).performClick();
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> true);
        assertEquals("recording", tab(main));
        assertNull(EventBus.getDefault().getStickyEvent(PostEvent.SwitchToEpisodesTab.class));
    }
}
