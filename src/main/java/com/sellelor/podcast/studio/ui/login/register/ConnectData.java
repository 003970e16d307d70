package com.sellelor.podcast.studio.ui.login.register;

import com.sellelor.podcast.studio.network.RestBridge.ConnectionProvider;

import java.io.Serializable;

/**
 * A provider sign-in waiting for age consent; userName carries the parent's consent signature.
 */
public class ConnectData implements Serializable {
    private final ConnectionProvider connectionProvider;
    private final String accessToken;
    private String userName;

    public ConnectData(ConnectionProvider connectionProvider, String accessToken, String userName) {
        this.connectionProvider = connectionProvider;
        this.accessToken = accessToken;
        this.userName = userName;
    }

    public ConnectionProvider getConnectionProvider() {
        return connectionProvider;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
