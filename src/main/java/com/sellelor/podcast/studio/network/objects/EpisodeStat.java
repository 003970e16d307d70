/*
 * Holds the per-episode statistics block that Gson builds from JSON, one instance per entry of the
 * episodes list in StatsRequest. Each field is bound to a snake_case JSON key through
 * @SerializedName, and the getters and setters only read and write those fields, with no checks or
 * copying. A key absent from the JSON leaves its field null, so callers must null-check before
 * use.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EpisodeStat implements Serializable {
    @Expose
    @SerializedName("episode_guid")
    private String episodeGuid;
    @Expose
    @SerializedName("stats")
    private List<EpisodeStatDetail> stats = null;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("permalink_url")
    private String permalinkUrl;
    @Expose
    @SerializedName("published_datetime")
    private String publishedDatetime;
    @Expose
    @SerializedName("title")
    private String title;

    public EpisodeStat() {
    }

    public String getEpisodeGuid() {
        return episodeGuid;
    }

    public List<EpisodeStatDetail> getEpisodeStatDetails() {
        return stats;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public String getPublishedDatetime() {
        return publishedDatetime;
    }

    public String getTitle() {
        return title;
    }

    public void setEpisodeGuid(String episodeGuid) {
        this.episodeGuid = episodeGuid;
    }

    public void setEpisodeStatDetails(List<EpisodeStatDetail> stats) {
        this.stats = stats;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public void setPublishedDatetime(String publishedDatetime) {
        this.publishedDatetime = publishedDatetime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
