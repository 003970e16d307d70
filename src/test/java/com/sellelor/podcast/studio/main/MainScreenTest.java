/*
 * Tests how the main screen handles tabs. tab() reads the tag of the fragment manager's primary
 * navigation fragment, which the tests treat as the tab on show, with tags such as landing,
 * publish, episodes, stats and recording. The tests cover switching from the landing buttons and
 * the bottom bar, the settings item opening the drawer without changing tab, the CoCast showcase
 * on first start, a sticky switch event that is consumed once, and the tab surviving recreation.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.group.CoCastShowcaseActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import app.util2.PodcastUtils;

public class MainScreenTest extends MainTestCase {
    /**
     * Fails with a NullPointerException when no primary navigation fragment is set.
     */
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
        ImageView avatar = main.findViewById(R.id.material_drawer_account_header_current);
        // The avatar is expected to be an IconicsDrawable, an icon drawn from a font, rather than
        // a loaded image.
        assertTrue(avatar.getDrawable() instanceof IconicsDrawable);
        assertEquals("landing", tab(main));

        click(main.findViewById(R.id.fragment_landing_publish));
        // A landing button moves the bottom bar selection as well as the fragment.
        assertEquals(R.id.bottom_nav_publish, main.getBottomNavigation().getSelectedItemId());
        assertEquals("publish", tab(main));
        click(main.findViewById(R.id.fragment_landing_episodes));
        assertEquals("episodes", tab(main));
        click(main.findNavigationView(R.id.bottom_nav_stats));
        assertEquals("stats", tab(main));
        click(main.findNavigationView(R.id.bottom_nav_record));
        assertEquals("recording", tab(main));

        // The settings item only opens the drawer: the bottom selection and the tab both stay on
        // record, which was picked last.
        click(main.findNavigationView(R.id.bottom_nav_settings));
        DrawerLayout drawerLayout = main.findViewById(R.id.material_drawer_layout);
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(R.id.bottom_nav_record, main.getBottomNavigation().getSelectedItemId());
        assertEquals("recording", tab(main));
    }

    @Test
    public void firstStartShowsCoCastShowcaseOverRecording() throws Exception {
        // The showcase is not marked as shown here, so the first start opens the showcase activity
        // while the tab beneath it is recording.
        logIn("bob@example.com");
        MainActivity main = startMain();
        assertEquals(CoCastShowcaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("recording", tab(main));
    }

    @Test
    public void switchToEpisodesTabIsConsumedOnce() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("di@example.com");
        MainActivity main = startMain();
        // The sticky event is posted after the screen has started; the empty wait lets the main
        // looper deliver it.
        EventBus.getDefault().postSticky(new PostEvent.SwitchToEpisodesTab());
        waitUntil(() -> true);
        assertEquals("episodes", tab(main));

        click(main.findNavigationView(R.id.bottom_nav_record));
        // After moving to record and going through a stop and restart, the tab must still be
        // recording and the sticky event must be gone, so it is removed once handled instead of
        // being applied again on resume.
        controller.pause().stop().restart().resume();
        waitUntil(() -> true);
        assertEquals("recording", tab(main));
        assertNull(EventBus.getDefault().getStickyEvent(PostEvent.SwitchToEpisodesTab.class));
    }

    @Test
    public void recreationKeepsTheShownTab() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("eve@example.com");
        MainActivity main = startMain();
        click(main.findNavigationView(R.id.bottom_nav_episodes));
        assertEquals("episodes", tab(main));

        // Recreation rebuilds the activity; the test waits for the progress container to hide
        // before checking that the episodes fragment is restored, not hidden, and matches the
        // bottom selection.
        controller.recreate();
        MainActivity again = controller.get();
        waitUntil(() -> again.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
        assertEquals("episodes", tab(again));
        assertFalse(again.getSupportFragmentManager().findFragmentByTag("episodes").isHidden());
        assertEquals(R.id.bottom_nav_episodes, again.getBottomNavigation().getSelectedItemId());
    }
}
