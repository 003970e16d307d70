/*
 * Checks where each entry of the side drawer leads. clickItem opens the drawer from the settings
 * item of the bottom bar, runs its slide to the end, clicks the row showing the given string, and
 * returns the intent that main started; the tests then inspect class names, extras and data. A
 * mail app is registered for mailto sends so that the support entry resolves.
 */
package com.sellelor.podcast.studio.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.sellelor.podcast.studio.ui.quota.QuotaActivity;
import com.sellelor.podcast.studio.ui.settings.SettingsActivity;

import org.junit.Test;

import app.util2.PodcastUtils;

public class DrawerTest extends MainTestCase {

    /**
     * Goes through the settings item and settle on every call, so the drawer has finished its
     * slide and the row is laid out before it is clicked.
     */
    private Intent clickItem(MainActivity main, int name) {
        click(main.findNavigationView(R.id.bottom_nav_settings));
        settle(main.findViewById(R.id.material_drawer_layout));
        click(row(main.findViewById(R.id.material_drawer_recycler_view), main.getString(name)));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensQuotaSettingsDirectoriesPlayerAndSupportMail() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("eve@example.com");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers a resolvable activity for ACTION_SENDTO on mailto:, so the package manager
        // finds a mail app for the support entry.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        MainActivity main = startMain();

        assertEquals(QuotaActivity.class.getName(), clickItem(main, R.string.show_quota).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), clickItem(main, R.string.show_settings).getComponent().getClassName());
        Intent directories = clickItem(main, R.string.directories);
        assertEquals(DirectoriesActivity.class.getName(), directories.getComponent().getClassName());
        // With no episodes published, the directories entry opens the almost-there screen; the
        // second test shows the extra changing once an episode exists.
        assertEquals("screenAlmostThere", directories.getStringExtra("extraScreen"));
        Intent player = clickItem(main, R.string.show_player);
        // The player entry opens a market link, so the test checks the data string instead of a
        // class name.
        assertEquals("market://details?id=com.sellelor.SelleLor.Dev", player.getDataString());
        Intent mail = clickItem(main, R.string.show_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support & Feedback Podcast Recorder App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void directoriesEntryCongratulatesOnceEpisodesExist() throws Exception {
        PodcastUtils.markShowcaseShown(context);
        logIn("fay@example.com");
        // One episode published through MainTestCase.publish is enough to switch the directories
        // extra to the congratulations screen.
        publish("First words");
        MainActivity main = startMain();
        assertEquals("screenCongratulations", clickItem(main, R.string.directories).getStringExtra("extraScreen"));
    }
}
