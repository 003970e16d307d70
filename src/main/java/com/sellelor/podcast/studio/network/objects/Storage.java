/*
 * Holds a storage quota reply as Gson decodes it: a status string plus used and allowed amounts as
 * boxed Long, so a missing key gives null. It implements neither RestRequest nor Serializable.
 * Nothing here computes the remaining space, so a caller doing allowed minus used must null-check
 * both values first.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Storage {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("used")
    private Long used;
    @Expose
    @SerializedName("allowed")
    private Long allowed;

    public Storage() {
    }

    public Long getAllowed() {
        return allowed;
    }

    public String getStatus() {
        return status;
    }

    public Long getUsed() {
        return used;
    }

    public void setAllowed(Long allowed) {
        this.allowed = allowed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsed(Long used) {
        this.used = used;
    }

}
