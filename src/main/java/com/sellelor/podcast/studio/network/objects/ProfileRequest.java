/*
 * Gson model of a reply carrying one profile object alongside the common status and error fields;
 * each is null when the server omits its key.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("profile")
    private Profile profile;

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    public Profile getProfile() {
        return profile;
    }
}
