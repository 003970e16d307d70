/*
 * Gson model of a user account read from UserRequest: identity fields, an image url, a pro stats
 * flag and a nested quota.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @Expose
    @SerializedName("profile_guid")
    private String profileGuid;
    @Expose
    @SerializedName("fullname")
    private String fullname;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Boxed, so an absent flag is null rather than false; compare it with Boolean.TRUE instead of
     * unboxing it.
     */
    @Expose
    @SerializedName("has_pro_stats")
    private Boolean hasProStats;
    @Expose
    @SerializedName("quota")
    private Quota quota;

    public String getProfileGuid() {
        return profileGuid;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getHasProStats() {
        return hasProStats;
    }

    public Quota getQuota() {
        return quota;
    }
}
