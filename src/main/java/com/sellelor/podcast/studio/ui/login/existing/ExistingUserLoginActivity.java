/*
 * Puts the fragment from LoginFragmentFactory into this activity's container on first creation,
 * under the factory's tag. On re-creation it adds nothing, since the fragment manager brings the
 * old fragment back.
 */
package com.sellelor.podcast.studio.ui.login.existing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;

import login.LoginFragmentFactory;

public class ExistingUserLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_user_login);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_existing_user_login_fragment_container,
                LoginFragmentFactory.create(), LoginFragmentFactory.TAG);
        // The commit proceeds even if state was already saved, but then this change is not part of
        // any saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
