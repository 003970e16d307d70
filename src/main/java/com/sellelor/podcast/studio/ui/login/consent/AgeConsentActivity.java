/*
 * Asks for a parent's name and returns it inside the sign-up object it was launched with. The
 * confirm handler refuses a blank name with a field error and focus on the input; otherwise it
 * reads the object from the launch intent, sets the signature and returns it under the same extra
 * key with RESULT_OK. Which object is used depends only on whether the intent has
 * extraConnectData; if not, extraConsentName is read as a RegisterData.
 */
package com.sellelor.podcast.studio.ui.login.consent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.login.register.ConnectData;
import com.sellelor.podcast.studio.ui.login.register.RegisterData;

/**
 * Collects a parent's name as consent signature for a user who did not confirm the minimum age.
 * Returns the ConnectData ("extraConnectData") or RegisterData ("extraConsentName") it was given,
 * with the signature filled in.
 */
public class AgeConsentActivity extends AppCompatActivity {

    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_consent);
        nameLayout = findViewById(R.id.activity_age_consent_name_container);
        nameInput = findViewById(R.id.activity_age_consent_name);
        findViewById(R.id.activity_age_consent_button).setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        // The name is trimmed, so input made only of spaces counts as empty and is refused like no
        // input.
        String name = nameInput.getText() == null ? "" : nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.age_consent_name_required));
            nameInput.requestFocus();
            return;
        }
        Intent result = new Intent();
        // Checked first: if an intent carried both extras, only the ConnectData would be updated
        // and returned.
        if (getIntent().hasExtra("extraConnectData")) {
            ConnectData connectData = (ConnectData) getIntent().getSerializableExtra("extraConnectData");
            connectData.setConsentSignature(name);
            result.putExtra("extraConnectData", connectData);
        } else {
            // Reached whenever extraConnectData is absent, so a launcher that does not send
            // ConnectData must supply a RegisterData under this key.
            RegisterData registerData = (RegisterData) getIntent().getSerializableExtra("extraConsentName");
            registerData.setConsentSignature(name);
            result.putExtra("extraConsentName", registerData);
        }
        // Only a confirmed name sets RESULT_OK; leaving with back keeps the activity's default
        // cancelled result, so the caller can tell that no consent was given.
        setResult(RESULT_OK, result);
        finish();
    }
}
