/*
 * Models the reply to publishing an episode: Gson fills a status string, an optional error object
 * and, when sent, the resulting Episode. Through RestRequest, shared code reads getStatus and
 * getError the same way as for the other replies. A reply without a status key returns null here.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * {
 *     "status": "success"
 * }
 */
public class PublishEpisodeRequest implements RestRequest{
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("episode")
    private Episode episode;

    public Episode getEpisode() {
        return episode;
    }
    @Override
    public Error getError() {
        return error;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }
    public void setError(Error error) {
        this.error = error;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
