/*
 * Holds a bandwidth quota read from JSON by Gson. allowed and used are boxed Longs and status is a
 * string, and each stays null when its key is absent, so callers must check before unboxing or
 * comparing used with allowed.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bandwidth {

    @SerializedName("allowed")
    @Expose
    private Long allowed;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("used")
    @Expose
    private Long used;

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
