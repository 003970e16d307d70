/*
 * Wraps the single-episode response read by Gson, holding the episode payload, an error object and
 * a status string, each null when its key is absent. It answers getEpisodeInfo and exposes status
 * and error through RestRequest, so callers can check both before calling getEpisode.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodeInfoRequest implements  RestRequest {

    @SerializedName("episode")
    @Expose
    private EpisodeInfo episode;
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("status")
    @Expose
    private String status;

    public EpisodeInfo getEpisode() {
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

    public void setEpisode(EpisodeInfo episode) {
        this.episode = episode;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
