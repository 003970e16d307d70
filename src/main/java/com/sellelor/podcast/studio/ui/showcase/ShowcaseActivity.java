/*
 * Runs the onboarding pager: a ViewPager of ShowcasePagerAdapter pages with a dot indicator and
 * skip and next buttons. Each page selection hides the buttons on the last page and logs an
 * analytics event for positions 1 to 4. After creation, onPostCreate sends a logged-in user
 * straight to MainActivity in a fresh task. Otherwise it logs out of Facebook, clears the stored
 * session and, when PodcastUtils.getAppStartCount is above zero, jumps to page 4 without
 * animation.
 */
package com.sellelor.podcast.studio.ui.showcase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.SessionStore;
import com.sellelor.podcast.studio.ui.main.MainActivity;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.util2.AnalyticsLogger;
import app.util2.PodcastUtils;

public class ShowcaseActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private AppCompatButton skipButton;
    private AppCompatButton nextButton;

    /**
     * ViewPager clamps an index of getCount() to the last page, so skip scrolls smoothly to the
     * final page whatever the current one is.
     */
    private void onSkipClicked(View v) {
        viewPager.setCurrentItem(adapter.getCount(), true);
        AnalyticsLogger.logEvent(this, "android_onboarding_skip");
    }

    /**
     * No bounds check is needed: on the last page the buttons are hidden, and ViewPager clamps an
     * index past the end.
     */
    private void onNextClicked(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Called through post, so the notify runs after the current message, once the jump to page 4
     * has been applied.
     */
    private void refreshAdapter() {
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Position 0 logs nothing, and positions above 4 log nothing either. Only 1 to 3 log step
     * events, and 4 logs completion.
     */
    private void trackOnboardingStep(int step) {
        switch (step) {
            case 1:
                AnalyticsLogger.logEvent(this, "android_onboarding_step1");
                break;
            case 2:
                AnalyticsLogger.logEvent(this, "android_onboarding_step2");
                break;
            case 3:
                AnalyticsLogger.logEvent(this, "android_onboarding_step3");
                break;
            case 4:
                AnalyticsLogger.logEvent(this, "android_onboarding_complete");
                break;
        }
    }

    private void updateButtonVisibility(int position) {
        // With an adapter count of 5, positions 0 to 3 show both buttons and position 4 hides
        // them.
        int visibility = position >= adapter.getCount() - 1 ? View.GONE : View.VISIBLE;
        skipButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle state) {
        setTheme(R.style.AppThemeDark);
        super.onCreate(state);

        setContentView(R.layout.activity_showcase);

        viewPager = findViewById(R.id.activity_showcase_viewpager);

        adapter = new ShowcasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);

        WormDotsIndicator wormDotsIndicator = findViewById(R.id.activity_showcase_worm_dots_indicator);
        wormDotsIndicator.setViewPager(viewPager);

        skipButton = findViewById(R.id.activity_showcase_skip);
        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton = findViewById(R.id.activity_showcase_next);
        nextButton.setOnClickListener(this::onNextClicked);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtonVisibility(position);
                trackOnboardingStep(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle state) {
        super.onPostCreate(state);

        SessionStore sessionStore = new SessionStore(this);
        if (sessionStore.isLoggedIn()) {
            // Clearing the task means back from MainActivity does not return to onboarding. finish
            // also removes this screen.
            Intent mainActivity = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
            finish();
        } else {
            LoginManager.getInstance().logOut();
            sessionStore.clearSession();

            if (PodcastUtils.getAppStartCount(this) <= 0) {
                return;
            }

            // The listener added in onCreate still receives this selection, so the button
            // visibility and the position-4 event follow the jump.
            viewPager.setCurrentItem(4, false);
            viewPager.post(this::refreshAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageSelected does not fire for the page shown at first, so visibility is applied here
        // for whatever page is current.
        updateButtonVisibility(viewPager.getCurrentItem());
    }
}
