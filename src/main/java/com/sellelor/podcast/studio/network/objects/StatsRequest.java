/*
 * Models the statistics reply: Gson decodes a status, an optional error, a list of podcast-wide
 * PodcastStat rows, a Rank and a list of per-episode EpisodeStat entries. It implements
 * RestRequest. Unlike PodcastRequest, its getStatus never returns null.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatsRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("podcast_stats")
    private List<PodcastStat> podcastStats = null;
    @Expose
    @SerializedName("rank")
    private Rank rank;
    @Expose
    @SerializedName("episodes")
    private List<EpisodeStat> episodes = null;

    public List<EpisodeStat> getEpisodes() {
        return episodes;
    }

    @Override
    public Error getError() {
        return error;
    }

    public List<PodcastStat> getPodcastStats() {
        return podcastStats;
    }

    public Rank getRank() {
        return rank;
    }

    @Override
    public String getStatus() {
        // A missing status is treated as success
        if (status == null) {
            // For example, a body with only podcast_stats and rank has no status key, so status is
            // null and this returns "success". A body with "status": "error" returns "error"
            // unchanged.
            return "success";
        }
        return status;
    }

    public void setEpisodes(List<EpisodeStat> episodes) {
        this.episodes = episodes;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setPodcastStats(List<PodcastStat> podcastStats) {
        this.podcastStats = podcastStats;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
