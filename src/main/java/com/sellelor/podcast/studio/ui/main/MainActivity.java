/*
 * Runs the app's main screen, which has a bottom bar that swaps fragments in one container, a side
 * drawer linking to other screens, and a warning bar shown while a recording goes on outside the
 * record tab. On creation it registers the session user with Intercom, builds the drawer with a
 * placeholder profile, and then either shows the offline view or starts loading. Loading fetches
 * episodes and the user together on an IO thread, then on the main thread fills in the drawer
 * profile and sets hasEpisodes and user. Those two fields decide which directories screen opens
 * and how the stats fragment is created. Tab changes go through onNavigationItemSelected, which
 * asks for confirmation before leaving an active recording. Sticky event-bus events, received only
 * between onStart and onStop, switch tabs by selecting bar items and so pass through that same
 * listener.
 */
package com.sellelor.podcast.studio.ui.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.episodes.EpisodeListFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.SessionStore;
import com.sellelor.podcast.studio.network.objects.EpisodeRequest;
import com.sellelor.podcast.studio.network.objects.User;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;
import com.sellelor.podcast.studio.ui.events.PostEvent;
import com.sellelor.podcast.studio.ui.group.CoCastShowcaseActivity;
import com.sellelor.podcast.studio.ui.publish.PublishFragment;
import com.sellelor.podcast.studio.ui.quota.QuotaActivity;
import com.sellelor.podcast.studio.ui.record.AudioRecorderWrapper;
import com.sellelor.podcast.studio.ui.settings.SettingsActivity;

import io.reactivex.disposables.Disposable;
import app.library.LibraryFragment;
import app.util2.PodcastUtils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import landing.LandingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stats.StatsFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

/**
 * Serves as both the bottom bar's listener and the drawer's item click listener, so bar taps and
 * drawer taps both land in this class.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, Drawer.OnDrawerItemClickListener {

    /**
     * Drawer item tags that onItemClick switches on; the loaded profile item also carries
     * ITEM_SHOW_QUOTA, so tapping the profile opens the quota screen.
     */
    private static final int ITEM_SHOW_QUOTA = 1;
    private static final int ITEM_SHOW_SETTINGS = 2;
    private static final int ITEM_SHOW_PLAYER = 3;
    private static final int ITEM_SHOW_EMAIL = 4;
    private static final int ITEM_SHOW_DIRECTORIES = 5;

    /**
     * Both the placeholder profile and the profile built after loading use this identifier, so
     * accountHeader.updateProfile replaces the placeholder instead of adding a second profile.
     */
    private static final long PROFILE_IDENTIFIER = 20901L;

    /**
     * Fragment tags used with findFragmentByTag in showFragment, so each screen is created once
     * and then only hidden and shown again.
     */
    private static final String FRAG_EPISODE = "episodes";
    private static final String FRAG_PUBLISH = "publish";
    private static final String FRAG_LANDING = "landing";
    private static final String FRAG_STATS = "stats";
    private static final String FRAG_RECORDING = "recording";

    /**
     * Screen keys passed to DirectoriesActivity.start, chosen by whether the user has any
     * episodes.
     */
    private static final String BUNDLE_SCREEN_CONGRATULATION = "screenCongratulations";
    private static final String BUNDLE_SCREEN_ALMOST_THERE = "screenAlmostThere";

    private static final String EMAIL_RECIPIENT = "feedback@app.example";
    private static final String EMAIL_SUBJECT = "Support & Feedback Podcast Recorder App";

    private BottomNavigationView bottomNavigation;
    private SwipeRefreshLayout refreshLayout;
    private View offlineView;
    private View warningView;
    private View progressContainer;
    private View outerContainer;
    private RestBridge restBridge;
    private Drawer drawer;
    private AccountHeader accountHeader;
    /**
     * Stays null until loadData succeeds or an event or setter fills it in; onItemClick treats
     * null like false.
     */
    private Boolean hasEpisodes;
    /**
     * Stays null until a successful load; hasProStats falls back to false while it is null.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Used by fetchEpisodes and fetchUser, and to check the user response in loadData.
        restBridge = RestBridge.getInstance(this);

        String sessionUserId = new SessionStore(this).getSessionUserId();
        Intercom.client().registerIdentifiedUser(new Registration().withUserId(sessionUserId));

        progressContainer = findViewById(R.id.activity_main_progress_container);
        refreshLayout = findViewById(R.id.activity_main_refresh);
        // Pull-to-refresh runs loadData again; it is only enabled in the offline state, because
        // showLoading and a successful load turn it off and showOffline turns it on.
        refreshLayout.setOnRefreshListener(this::loadData);
        outerContainer = findViewById(R.id.activity_main_outer_container);
        offlineView = findViewById(R.id.activity_main_offline);

        bottomNavigation = findViewById(R.id.activity_main_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        warningView = findViewById(R.id.activity_main_outer_container_warning);
        // Tapping the warning selects the record tab, which goes through onNavigationItemSelected,
        // shows the recording fragment and hides the warning.
        warningView.setOnClickListener(this::onWarningClicked);

        // A recreation after a configuration change brings saved state and is no new start.
        if (savedInstanceState == null) {
            PodcastUtils.incrementAppStartCount(this);
        }

        // The drawer loads the profile's avatar URL through this loader.
        com.mikepenz.materialdrawer.util.DrawerImageLoader.init(new com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader() {
            @Override
            public void set(android.widget.ImageView imageView, Uri uri, android.graphics.drawable.Drawable placeholder) {
                com.bumptech.glide.Glide.with(imageView).load(uri).placeholder(placeholder).into(imageView);
            }
        });

        // drawer menu
        PrimaryDrawerItem quotaItem = new PrimaryDrawerItem().withName(getString(R.string.show_quota)).withTag(ITEM_SHOW_QUOTA)
                .withIcon(R.drawable.ic_assessment_black_24dp).withIconTintingEnabled(true);
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem().withName(getString(R.string.show_settings)).withTag(ITEM_SHOW_SETTINGS)
                .withIcon(R.drawable.ic_settings_black_24dp).withIconTintingEnabled(true);
        PrimaryDrawerItem directoriesItem = new PrimaryDrawerItem().withName(getString(R.string.directories)).withTag(ITEM_SHOW_DIRECTORIES)
                .withIcon(R.drawable.ic_noun_distribution_50dp).withIconTintingEnabled(true);
        PrimaryDrawerItem playerItem = new PrimaryDrawerItem().withName(getString(R.string.show_player)).withTag(ITEM_SHOW_PLAYER)
                .withIcon(R.drawable.ic_launcher_player).withIconTintingEnabled(false);
        PrimaryDrawerItem emailItem = new PrimaryDrawerItem().withName(getString(R.string.show_email)).withTag(ITEM_SHOW_EMAIL)
                .withIcon(R.drawable.ic_email_black_24dp).withIconTintingEnabled(true);

        com.mikepenz.iconics.IconicsDrawable userDefaultIconics = new com.mikepenz.iconics.IconicsDrawable(this, MaterialDrawerFont.Icon.mdf_person)
                .colorRes(R.color.secondaryText).backgroundColorRes(R.color.colorBackground).sizeDp(56).paddingDp(16);
        // Create the AccountHeader
        ProfileDrawerItem profile = new ProfileDrawerItem()
                .withIcon(userDefaultIconics).withIdentifier(PROFILE_IDENTIFIER);

        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.ic_background_360)
                .withOnlyMainProfileImageVisible(true)
                .addProfiles(
                        profile
                )
                .build();

        // withSelectedItem(-1) starts the drawer with no item highlighted; onItemClick resets it
        // to -1 after every click.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        quotaItem,
                        settingsItem,
                        directoriesItem,
                        new DividerDrawerItem(),
                        playerItem,
                        emailItem
                )
                .withOnDrawerItemClickListener(this)
                .withActionBarDrawerToggleAnimated(true)
                .withSelectedItem(-1)
                .build();

        // Without a network the offline view is shown at once and no request is made; the user can
        // then pull to refresh.
        if (!PodcastUtils.isNetworkAvailable(this)) {
            showOffline();
        } else {
            showLoading();
            loadData();
        }
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // Unboxes the item's tag to an Integer; every item built in this class sets one of the
        // ITEM_ tags.
        switch ((Integer) drawerItem.getTag()) {
            case ITEM_SHOW_QUOTA:
                startActivity(new Intent(this, QuotaActivity.class));
                break;
            case ITEM_SHOW_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case ITEM_SHOW_PLAYER:
                // Launches the player app. If it is not installed, the launch intent is null and
                // startActivity throws, so the store's market URI is tried, and then the web store
                // page if nothing handles that.
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.sellelor.SelleLor.Dev"));
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sellelor.SelleLor.Dev")));
                    } catch (Exception ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sellelor.SelleLor.Dev")));
                    }
                }
                break;
            case ITEM_SHOW_EMAIL:
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_RECIPIENT});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
                // Only starts the mail intent when some app can handle it; otherwise the click
                // does nothing.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                break;
            case ITEM_SHOW_DIRECTORIES:
                // While hasEpisodes is false or still null, the "almost there" screen is shown
                // instead of the congratulation screen.
                DirectoriesActivity.start(this, Boolean.TRUE.equals(hasEpisodes) ? BUNDLE_SCREEN_CONGRATULATION : BUNDLE_SCREEN_ALMOST_THERE);
                break;
        }
        // Clears the clicked item's highlight, because the drawer items open other screens and are
        // not states of this screen.
        drawer.setSelection(-1);

        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Leaving the record tab while the recorder is active asks for confirmation. Returning
        // true lets the bar select the new item right away, and if the user chooses to stay,
        // onStayConfirmed moves it back to record.
        if (item.getItemId() != R.id.bottom_nav_record
                && bottomNavigation.getSelectedItemId() == R.id.bottom_nav_record
                && AudioRecorderWrapper.isActive()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
            builder.setTitle(getString(R.string.still_recording));
            builder.setMessage(getString(R.string.navigate_away))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onLeaveConfirmed(item, dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onStayConfirmed(dialog, which)).show();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.bottom_nav_settings:
                // Settings only opens the drawer; returning false keeps the bar on its previous
                // item.
                openOptionsMenu();
                return false;
            case R.id.bottom_nav_episodes:
                showFragment(FRAG_EPISODE);
                break;
            case R.id.bottom_nav_stats:
                showFragment(FRAG_STATS);
                break;
            case R.id.bottom_nav_publish:
                showFragment(FRAG_PUBLISH);
                break;
            case R.id.bottom_nav_record:
                showFragment(FRAG_RECORDING);
                break;
        }
        // The warning is visible exactly when the recorder is active and the shown tab is not
        // record.
        if (item.getItemId() != R.id.bottom_nav_record && AudioRecorderWrapper.isActive()) {
            showWarning();
        } else {
            hideWarning();
        }
        return true;
    }

    /**
     * The first screen is picked here. Until the showcase has been seen, it is launched and the
     * recording fragment is shown beneath it; afterwards the landing fragment is the start screen.
     * A recreated activity keeps the tab the fragment manager and the bottom bar restored.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (PodcastUtils.isShowcaseShown(this)) {
            showFragment(FRAG_LANDING);
        } else {
            // On a first run the showcase activity opens over the recording fragment.
            CoCastShowcaseActivity.Companion.start(this);
            showFragment(FRAG_RECORDING);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky events posted while the activity was stopped, so a
        // pending tab switch is applied on each start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void openOptionsMenu() {
        // Overridden so that the settings tab, and anything else that calls openOptionsMenu, opens
        // the drawer instead of an options menu.
        drawer.openDrawer();
    }

    /**
     * The guard in onNavigationItemSelected only lets non-record items reach this method, so
     * record needs no case. The warning appears if the recorder is still active once the new tab
     * is shown. Settings only opens the drawer and puts the bar back on record, which stays shown.
     */
    private void onLeaveConfirmed(MenuItem item, DialogInterface dialog, int which) {
        switch (item.getItemId()) {
            case R.id.bottom_nav_settings:
                openOptionsMenu();
                bottomNavigation.setSelectedItemId(R.id.bottom_nav_record);
                return;
            case R.id.bottom_nav_episodes:
                showFragment(FRAG_EPISODE);
                break;
            case R.id.bottom_nav_stats:
                showFragment(FRAG_STATS);
                break;
            case R.id.bottom_nav_publish:
                showFragment(FRAG_PUBLISH);
                break;
        }
        if (item.getItemId() != R.id.bottom_nav_record && AudioRecorderWrapper.isActive()) {
            showWarning();
        } else {
            hideWarning();
        }
    }

    private void onStayConfirmed(DialogInterface dialog, int which) {
        // Selecting record triggers onNavigationItemSelected with the record item, which skips the
        // guard, shows the recording fragment and hides the warning.
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_record);
    }

    private void showLoading() {
        // Pull-to-refresh is disabled during a load so a second loadData cannot start on top of
        // the first.
        progressContainer.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
    }

    @SuppressLint("PrivateResource")
    private void showFragment(String name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        tr.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter, R.anim.exit);

        // The primary navigation fragment is the one currently on screen; it is hidden rather than
        // removed so its state survives the switch.
        Fragment current = fm.getPrimaryNavigationFragment();
        if (current != null) {
            tr.hide(current);
        }

        Fragment fragment;
        // A fragment already added under this tag is reused. An unknown name leaves fragment null,
        // so nothing is added and the primary fragment is cleared.
        if ((fragment = fm.findFragmentByTag(name)) == null) {
            switch (name) {
                case FRAG_RECORDING:
                    fragment = LibraryFragment.newInstance();
                    break;
                case FRAG_PUBLISH:
                    fragment = PublishFragment.newInstance();
                    break;
                case FRAG_EPISODE:
                    fragment = EpisodeListFragment.newInstance();
                    break;
                case FRAG_STATS:
                    // The pro-stats flag is fixed when the fragment is created. If the user has
                    // not loaded by then, it is false, and later visits reuse that same instance.
                    fragment = StatsFragment.newInstance(hasProStats());
                    break;
                case FRAG_LANDING:
                    fragment = LandingFragment.newInstance();
                    break;
            }
            if (fragment != null) {
                tr.add(R.id.activity_main_container, fragment, name);
            }
        } else {
            tr.show(fragment);
        }

        // Recording the shown fragment as primary is what lets the next showFragment call find and
        // hide it.
        tr.setPrimaryNavigationFragment(fragment);
        tr.setReorderingAllowed(true);
        // This can be reached from dialog callbacks and sticky events after state has been saved;
        // commitAllowingStateLoss does not throw then, but the change can be lost if the activity
        // is restored.
        tr.commitAllowingStateLoss();
    }

    // Loads the episodes and the user together, then fills in the drawer profile
    @SuppressLint("CheckResult")
    private void loadData() {
        // zip waits for both results. The blocking execute calls run on the IO scheduler and the
        // results are handled on the main thread. A null body passed to onSuccess makes RxJava 2
        // signal an error, so either request returning no body ends in onError.
        Single.zip(Single.create(this::fetchEpisodes), Single.create(this::fetchUser), EpisodeUserResponse::new)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(app.scheduler.android.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<EpisodeUserResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs when subscribing, so the progress view appears before the requests
                        // start.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(EpisodeUserResponse value) {
                        UserRequest userRequest = value.userRequest;
                        // Only the user response is validated. A missing or rejected user response
                        // shows the offline view and an error snackbar, just as a failed request
                        // does.
                        if ((userRequest != null) && (restBridge.checkResponse(userRequest))) {
                            progressContainer.setVisibility(View.GONE);
                            refreshLayout.setEnabled(false);
                            refreshLayout.setRefreshing(false);
                            outerContainer.setVisibility(View.VISIBLE);
                            offlineView.setVisibility(View.GONE);

                            // An episode list that is null or empty counts as having no episodes.
                            hasEpisodes = value.episodeRequest.getEpisodes() != null && !value.episodeRequest.getEpisodes().isEmpty();

                            user = userRequest.getUser();
                            // Stores the full name in the session store alongside the session user
                            // id.
                            new SessionStore(MainActivity.this).setUsername(userRequest.getUser().getFullname());
                            // Shares PROFILE_IDENTIFIER with the placeholder so it replaces it,
                            // and carries the quota tag so a tap on the profile runs onItemClick's
                            // quota case.
                            ProfileDrawerItem item = new ProfileDrawerItem()
                                    .withNameShown(true)
                                    .withEmail(user.getEmail())
                                    .withName(user.getFullname())
                                    .withTag(ITEM_SHOW_QUOTA)
                                    .withOnDrawerItemClickListener(MainActivity.this)
                                    .withIdentifier(PROFILE_IDENTIFIER);

                            // A URL containing "image_noPhoto" is treated as having no photo and a
                            // drawn person icon is used; any other URL is loaded through the
                            // Glide-backed loader set up in onCreate.
                            if (!user.getImageUrl().contains("image_noPhoto")) {
                                item.withIcon(user.getImageUrl());
                            } else {
                                item.withIcon(new com.mikepenz.iconics.IconicsDrawable(MainActivity.this, MaterialDrawerFont.Icon.mdf_person)
                                        .colorRes(R.color.md_white_1000)
                                        .backgroundColorRes(R.color.secondaryText)
                                        .sizeDp(16)
                                        .paddingDp(4)
                                );
                            }
                            accountHeader.updateProfile(item);
                        } else {
                            showOffline();
                            Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showOffline();
                        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Read only when the stats fragment is first created; returns false until the user has been
     * loaded.
     */
    private boolean hasProStats() {
        boolean result = false;
        if (user != null) {
            result = user.getHasProStats();
        }

        return result;
    }

    /**
     * Turns pull-to-refresh on as the retry path and stops any running refresh spinner.
     */
    private void showOffline() {
        progressContainer.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
    }

    private void fetchEpisodes(SingleEmitter emitter) throws Exception {
        // Runs a synchronous call on the IO thread set by subscribeOn; an exception thrown here
        // reaches the observer's onError through Single.create.
        emitter.onSuccess(restBridge.getEpisodes(5, 1).execute().body());
    }

    private void fetchUser(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(restBridge.getUser().execute().body());
    }

    private void onWarningClicked(View v) {
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_record);
    }

    /**
     * These public members let other classes reach the bar, look up its item views, set
     * hasEpisodes and toggle the warning without owning the activity's layout.
     */
    public BottomNavigationView getBottomNavigation() {
        return bottomNavigation;
    }

    public View findNavigationView(@IdRes int id) {
        return bottomNavigation.findViewById(id);
    }

    public void setHasEpisodes(boolean hasEpisodes) {
        this.hasEpisodes = hasEpisodes;
    }

    public void hideWarning() {
        warningView.setVisibility(View.GONE);
    }

    public void showWarning() {
        warningView.setVisibility(View.VISIBLE);
    }

    /**
     * Pairs the two responses for the zip combiner; either field may hold whatever the body
     * returned.
     */
    private static class EpisodeUserResponse {
        public EpisodeRequest episodeRequest;
        public UserRequest userRequest;


        public EpisodeUserResponse(EpisodeRequest episodeRequest, UserRequest userRequest) {
            this.episodeRequest = episodeRequest;
            this.userRequest = userRequest;
        }
    }

    /**
     * Selecting the publish item goes through onNavigationItemSelected, so an active recording
     * still triggers the confirmation dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.PublishFile event) {
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_publish);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.PublishLocalFile event) {
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_publish);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent.SwitchToEpisodesTab event) {
        // Selecting the episodes tab shows that fragment through the bar listener, and the user is
        // marked as having episodes without waiting for a reload.
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_episodes);
        hasEpisodes = true;
        // Removing the sticky event stops it from switching tabs again at the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
