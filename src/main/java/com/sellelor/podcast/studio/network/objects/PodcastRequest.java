/*
 * Models the reply to a podcast fetch, which Gson decodes into a status string, an optional error
 * object and the podcast itself. It implements RestRequest, so shared code can read getStatus and
 * getError without knowing the payload. Unlike StatsRequest, a missing status comes back as null.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Example <code>{
  "status": "success",
  "podcast": {...}
}</code>
 */
public class PodcastRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("podcast")
    private Podcast podcast;

    @Override
    public Error getError() {
        return error;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
