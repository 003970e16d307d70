/*
 * Carries an email sign-up's name, email and password through the age-consent screen as a
 * Serializable intent extra; these three are fixed at construction, and only the consent signature
 * can change afterwards.
 */
package com.sellelor.podcast.studio.ui.login.register;

import java.io.Serializable;

/**
 * An email registration waiting for age consent.
 */
public class RegisterData implements Serializable {
    private final String name;
    private final String email;
    private final String password;
    /**
     * Replaced through setConsentSignature once the parent's name has been confirmed.
     */
    private String consentSignature;

    public RegisterData(String name, String email, String password, String consentSignature) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.consentSignature = consentSignature;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getConsentSignature() {
        return consentSignature;
    }

    public void setConsentSignature(String consentSignature) {
        this.consentSignature = consentSignature;
    }
}
