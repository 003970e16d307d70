/*
 * Base for the media tests. It opens the main screen after a login, reaches the media library tab
 * and its fragments, seeds recordings on the device and files on the server, and drives lists,
 * popup menus and dialogs under Robolectric. openMain() or openLibrary() must run before page(),
 * menuItem() and the other helpers that read main. The controller is torn down after each test
 * unless the test already destroyed it and cleared the field. settle() and await() idle the main
 * looper, so layouts and posted work run while a condition is polled.
 */
package com.sellelor.podcast.studio.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.ui.main.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.library.MediaLibraryFragment;
import app.util2.PodcastUtils;

/** The main screen signed in, with the record and media library tabs, and the server's media. */
abstract class MediaTestCase extends StudioTestCase {
    /**
     * The account the subclasses log in with; openMain() assumes that this login has happened.
     */
    static final String EMAIL = "host@example.com";
    /**
     * Null until openMain() runs; a test that destroys the screen itself sets it back to null so
     * that closeMain() skips it.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Opens the main screen for the account logged in with logIn(EMAIL). */
    void openMain() {
        // Granted up front so the main screen opens without a permission prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The screen is ready once its progress container is gone.
        waitUntil(() -> main.findViewById(R.id.activity_main_progress_container).getVisibility() == View.GONE);
    }

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The main screen's media library tab; returns its list. */
    RecyclerView openLibrary() {
        openMain();
        ((TabLayout) main.findViewById(R.id.fragment_library_sliding_tabs)).getTabAt(1).select();
        settle();
        return page(MediaLibraryFragment.class).requireView().findViewById(R.id.fragment_media_library_list);
    }

    <T extends Fragment> T page(Class<T> type) {
        // Pages are child fragments of the fragment tagged "recording"; if none of them matches,
        // an AssertionError names the requested type.
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("recording");
        for (Fragment f : library.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Recordings are kept in the "recordings" folder of the app's storage directory.
     */
    File recordings() {
        return new File(PodcastUtils.getStorageDirectory(context), "recordings");
    }

    File localRecording(String name) throws Exception {
        File file = new File(recordings(), name + ".m4a");
        file.getParentFile().mkdirs();
        // The file holds 2048 zero bytes, so quota tests can set a storage limit above or below
        // that size.
        Files.write(file.toPath(), new byte[2048]);
        file.setLastModified(System.currentTimeMillis() - 60000);
        return file;
    }

    Media upload(String name, String type, int size) throws Exception {
        // Writes size zero bytes to the cache directory, sends the file through the app's own API
        // and returns the server's record of it.
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return bridge().uploadMediaFile(file, type).execute().body().getMedia();
    }

    /** Lets frames run so lists lay out their rows. */
    static void settle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the condition, letting frames run meanwhile. */
    void await(BooleanSupplier condition) {
        // settle() runs before each check, so the condition sees views that have been laid out.
        waitUntil(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rowName(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when the row has no bound view (off screen or not laid out yet), so await()
        // can keep polling on it.
        return holder == null ? null : text(holder.itemView, R.id.item_media_file_name);
    }

    /** The type of the last row each time the list's data changes (1: the loading row). */
    static List<Integer> lastRowTypes(RecyclerView.Adapter<?> adapter) {
        List<Integer> types = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so only whole-list changes are recorded, and a
                // change that leaves the list empty adds nothing.
                if (adapter.getItemCount() > 0) types.add(adapter.getItemViewType(adapter.getItemCount() - 1));
            }
        });
        return types;
    }

    /** Picks an item of a row's popup menu, as the row's menu would hand it on. */
    void menuItem(RecyclerView list, int position, int itemId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The local-file menu is inflated only to get MenuItem objects with those ids. The holder
        // must implement OnMenuItemClickListener, and what the holder does with the item is what
        // the test checks.
        PopupMenu menu = new PopupMenu(context, holder.itemView);
        menu.inflate(R.menu.menu_popup_media_local_file);
        ((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(menu.getMenu().findItem(itemId));
        settle();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles the main looper so the click's work runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started of that type. */
    static IntentForResult nextStarted(Activity activity, Class<?> type) {
        // Each call pops one started activity, so intents of other types before the match are
        // consumed. An activity of the requested type must have been started.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (!type.getName().equals(next.intent.getComponent().getClassName()))
            next = shadowOf(activity).getNextStartedActivityForResult();
        return next;
    }
}
