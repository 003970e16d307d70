/*
 * Hosts a library picker for one media type and hands the user's pick back to the screen that
 * opened it. A caller launches it through start, with request code 126 and a media type extra.
 * onCreate reads that type and adds the picker fragment on first creation only. A result that
 * reaches this activity with the same code and RESULT_OK becomes this activity's own result, and
 * the activity then closes.
 */
package com.sellelor.podcast.studio.ui.publish;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;

import app.picker.LibraryPickerFragment;

public class LibraryPickerActivity extends AppCompatActivity {

    private String mediaType;

    /**
     * The media type travels under extraMediaType and the launch uses code 126, which is also the
     * code PublishFragment checks when this activity returns its result.
     */
    public static void start(Fragment fragment, String mediaType) {
        Intent intent = new Intent(fragment.getContext(), LibraryPickerActivity.class);
        intent.putExtra("extraMediaType", mediaType);
        fragment.startActivityForResult(intent, 126);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 126 && resultCode == RESULT_OK) {
            // Hand the picked item back to the caller, tagged with the requested media type.
            data.putExtra("extraMediaType", mediaType);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type is read again from the launching intent on every onCreate, so it is still set
        // after the activity is re-created.
        mediaType = getIntent().getStringExtra("extraMediaType");

        setContentView(R.layout.activity_library_picker);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_library_picker_root, LibraryPickerFragment.newInstance(mediaType));
        transaction.commitAllowingStateLoss();
    }

}
