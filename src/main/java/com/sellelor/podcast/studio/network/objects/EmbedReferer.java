/*
 * Gson model pairing a referring url with its play count, boxed so a missing count reads as null
 * rather than zero.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmbedReferer implements Serializable {
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("plays")
    private Integer plays;

    public String getUrl() {
        return url;
    }

    public Integer getPlays() {
        return plays;
    }
}
