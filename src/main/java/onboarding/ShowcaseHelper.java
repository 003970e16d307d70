package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Onboarding tap targets. Each key (SHOW_RECORDING_BUTTON, SHOW_FILE_PICKER, SHOW_EPISODE_LIST_EDIT,
 * SHOW_PUBLISH) is a preference flag: a target is shown while its flag is unset, and showing it sets
 * the flag, so each is seen once until resetAll.
 */
public class ShowcaseHelper {
    private static final String[] KEYS = {
            "SHOW_RECORDING_BUTTON", "SHOW_FILE_PICKER", "SHOW_EPISODE_LIST_EDIT", "SHOW_PUBLISH"};

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean shouldShow(Context context, String key) {
        return context != null && !prefs(context).getBoolean(key, false);
    }

    private static void markShown(Context context, String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    /**
     * Shows the target once its view is laid out.
     */
    public static void show(Activity activity, String key, TapTarget target, View view) {
        if (!shouldShow(activity, key)) return;
        markShown(activity, key);
        view.post(() -> {
            if (!activity.isFinishing()) TapTargetView.showFor(activity, target);
        });
    }

    public static void showOnce(Activity activity, String key, TapTarget target, View view) {
        show(activity, key, target, view);
    }

    public static void showSequence(Activity activity, String key, TapTarget... targets) {
        if (!shouldShow(activity, key)) return;
        markShown(activity, key);
        new TapTargetSequence(activity).targets(targets).continueOnCancel(true).start();
    }

    public static void resetAll(Activity activity) {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (String key : KEYS) editor.remove(key);
        editor.apply();
    }
}
