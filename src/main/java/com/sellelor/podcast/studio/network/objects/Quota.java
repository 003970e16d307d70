/*
 * Gson model of the quota nested in User, holding bandwidth and storage objects; either is null
 * when its key is missing.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quota {
    @Expose
    @SerializedName("bandwidth")
    private Bandwidth bandwidth;
    @Expose
    @SerializedName("storage")
    private Storage storage;

    public Bandwidth getBandwidth() {
        return bandwidth;
    }

    public Storage getStorage() {
        return storage;
    }
}
