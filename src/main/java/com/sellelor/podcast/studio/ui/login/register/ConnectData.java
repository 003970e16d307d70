/*
 * Holds a provider sign-in, meaning the provider and its access token, while the age-consent
 * screen runs; it is Serializable so it can travel as an intent extra. The provider and token are
 * fixed at construction, and only the consent signature can change afterwards.
 */
package com.sellelor.podcast.studio.ui.login.register;

import com.sellelor.podcast.studio.network.RestBridge.ConnectionProvider;

import java.io.Serializable;

/**
 * A provider sign-in waiting for age consent; consentSignature carries the parent's name.
 */
public class ConnectData implements Serializable {
    private final ConnectionProvider connectionProvider;
    private final String accessToken;
    /**
     * Filled through setConsentSignature once the parent's name has been confirmed.
     */
    private String consentSignature;

    public ConnectData(ConnectionProvider connectionProvider, String accessToken, String consentSignature) {
        this.connectionProvider = connectionProvider;
        this.accessToken = accessToken;
        this.consentSignature = consentSignature;
    }

    public ConnectionProvider getConnectionProvider() {
        return connectionProvider;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getConsentSignature() {
        return consentSignature;
    }

    public void setConsentSignature(String consentSignature) {
        this.consentSignature = consentSignature;
    }
}
