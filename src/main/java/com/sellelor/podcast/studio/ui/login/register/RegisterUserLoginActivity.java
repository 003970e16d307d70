/*
 * Puts a RegisterFragment into this activity's container on first creation and leaves it to the
 * fragment manager after re-creation.
 */
package com.sellelor.podcast.studio.ui.login.register;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellelor.podcast.studio.R;

import login.LoginFragmentFactory;

public class RegisterUserLoginActivity extends AppCompatActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only passes results to the superclass, which routes results of requests a fragment
        // started, such as the age consent, back to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_login);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_register_user_login_fragment_container,
                RegisterFragment.newInstance(), LoginFragmentFactory.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
