package permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a fragment's runtime permissions under one request code; the fragment hands its
 * onRequestPermissionsResult on to this helper.
 */
public class PermissionHelper {

    public interface Callback {
        void onGranted();

        void onDenied(String[] denied);

        void onRationaleNeeded();

        void onPermanentlyDenied();
    }

    private final Fragment fragment;
    private final String[] permissions;
    private final int requestCode;
    private Callback callback;

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        this.fragment = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Granted at once when nothing is missing; otherwise the system dialog is shown (after
     * onRationaleNeeded when the system advises an explanation) and the result goes to callback.
     */
    public void requestPermissions(Callback callback) {
        this.callback = callback;
        if (hasPermissions()) {
            callback.onGranted();
            return;
        }
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                callback.onRationaleNeeded();
                break;
            }
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || callback == null) return;
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // Denied and no rationale advised: "don't ask again" is set.
                permanently |= !fragment.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (permissions.length == 0 || !denied.isEmpty()) {
            if (permanently) callback.onPermanentlyDenied();
            else callback.onDenied(denied.toArray(new String[0]));
        } else {
            callback.onGranted();
        }
    }
}
