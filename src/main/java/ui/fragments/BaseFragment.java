/*
 * Base for fragments that need shared helpers: snackbar messages, a blocking progress dialog whose
 * cancel button cancels currentCall, an error dialog that opens an upgrade page, and copying
 * content Uris into local files. onCreate fills restBridge, so openUpgradePage works only after it
 * has run. Most helpers call getActivity() or getContext(), so the fragment must be attached when
 * they are used.
 */
package ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util2.PodcastUtils;

import com.google.android.material.snackbar.Snackbar;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    protected RestBridge restBridge;
    private ProgressDialog progressDialog;

    /**
     * Nothing here assigns it; whatever call it holds when the progress dialog's cancel button is
     * pressed is cancelled, and null is skipped.
     */
    protected Call currentCall;

    protected void showSnackbar(String message){
        View view = getView();
        // Without a view no snackbar is shown, and a null message falls back to the generic error
        // string.
        if(view != null) {

            if(message == null){
                Snackbar.make(view, R.string.unknown_error, Snackbar.LENGTH_SHORT).show();
            }else{
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restBridge = RestBridge.getInstance(getContext());
    }

    public File copyToCache(Uri uri) {
        // Tries the app cache, the download cache, internal files and the external cache in that
        // order, and returns the first copy that succeeds, or null when all four fail.
        File copied = copyUriToFile(uri, getActivity().getCacheDir());

        if (copied != null) return copied;

        copied = copyUriToFile(uri, Environment.getDownloadCacheDirectory());

        if (copied != null) return copied;

        copied = copyUriToFile(uri, getActivity().getFilesDir());

        if (copied != null) return copied;

        copied = copyUriToFile(uri, getActivity().getExternalCacheDir());

        return copied;
    }

    private File copyUriToFile(Uri uri, File targetDir) {
        try {
            // getName keeps only the last path segment, so a display name of "a/b.mp3" is written
            // as "b.mp3" inside targetDir; a failed lookup gives "file_".
            String fileName = new File(getDisplayName(uri, "file_")).getName();
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                fileName = "file_";
            }
            InputStream fileStream = getActivity().getContentResolver().openInputStream(uri);
            File targetFile = new File(targetDir, fileName);
            PodcastUtils.copyStreamToFile(fileStream, targetFile);
            return targetFile;
        } catch (IOException e) {
            // Only IOException leads to null and a try at the next directory; other exceptions
            // propagate out of copyToCache.
            e.printStackTrace();
        }

        return null;
    }

    protected String getMimeType(Uri uri) {
        return getActivity().getContentResolver().getType(uri);
    }

    public String getDisplayName(Uri uri, String defaultName) {
        try {
            String displayName = null;
            String scheme = uri.getScheme();

            // A null scheme throws here and ends in defaultName; Uris that are not content Uris
            // skip the provider query.
            if (scheme.equals("content")) {
                try (Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            }

            if (displayName == null) {
                // Falls back to the last path segment, so a path of /x/y.wav gives "y.wav"; a null
                // path throws and yields defaultName.
                displayName = uri.getPath();
                int index = displayName.lastIndexOf('/');
                if (index != -1) {
                    displayName = displayName.substring(index + 1);
                }
            }

            return displayName;
        } catch (Exception e) {
            // Any exception from the lookup returns defaultName.
            return defaultName;
        }
    }

    protected void dismissProgress() {
        try {
            // Failures are ignored, including a null progressDialog when showProgress has not run.
            progressDialog.dismiss();
        } catch (Exception ignored) {}
    }

    protected void showProgress(){
        // Each call replaces the field, so dismissProgress reaches only the newest dialog.
        progressDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Because the dialog is not cancelable, back and outside taps do nothing; this button both
        // closes the dialog and cancels currentCall.
        progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                (dialog, which) -> cancelCall(dialog, which)
        );

        progressDialog.show();
    }

    protected void showRatioErrorDialog(){
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppCompatAlertDialogStyle))
                .setMessage(getString(R.string.ratio_error))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openUpgradePage(dialog, which))
                .show();
    }

    private void cancelCall(DialogInterface dialog, int which){
        if(currentCall != null){
            currentCall.cancel();
        }
    }

    protected void openUpgradePage(DialogInterface dialog, int which){
        Intent openURL = new Intent(Intent.ACTION_VIEW);
        // Adds the stored session token and fixed command, platform and app values as query
        // parameters; startActivity throws ActivityNotFoundException if nothing handles
        // ACTION_VIEW.
        openURL.setData(Uri.parse("https://www.acme-recorder.example/user/app_auth" +
                "?token=" + restBridge.getSessionStore().getSessionToken() +
                "&command=upgrade" +
                "&platform=android" +
                "&app=acme_recorder")
        );
        startActivity(openURL);
    }
}
