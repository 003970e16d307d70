/*
 * Carries one row of an episode's statistics as Gson decodes it from the stats array in
 * EpisodeStat. Counts are boxed Integer, so a key missing from the JSON stays null rather than
 * becoming 0, and callers that sum or compare must handle null. The two location fields are JSON
 * objects decoded into String-to-Integer maps. The accessors just read and write the fields.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class EpisodeStatDetail implements Serializable {
    @Expose
    @SerializedName("comments")
    private Integer comments;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("download_locations")
    private Map<String, Integer> downloadLocations;
    @Expose
    @SerializedName("downloads")
    private Integer downloads;
    @Expose
    @SerializedName("embed_plays")
    private Integer embedPlays;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("mobile_plays")
    private Integer mobilePlays;
    @Expose
    @SerializedName("play_locations")
    private Map<String, Integer> playLocations;
    @Expose
    @SerializedName("player_plays")
    private Integer playerPlays;
    @Expose
    @SerializedName("playlists")
    private Integer playlists;
    @Expose
    @SerializedName("skips")
    private Integer skips;

    public EpisodeStatDetail() {
    }

    public Integer getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public Map<String, Integer> getDownloadLocations() {
        return downloadLocations;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public Integer getEmbedPlays() {
        return embedPlays;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getMobilePlays() {
        return mobilePlays;
    }

    public Map<String, Integer> getPlayLocations() {
        return playLocations;
    }

    public Integer getPlayerPlays() {
        return playerPlays;
    }

    public Integer getPlaylists() {
        return playlists;
    }

    public Integer getSkips() {
        return skips;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownloadLocations(Map<String, Integer> downloadLocations) {
        this.downloadLocations = downloadLocations;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public void setEmbedPlays(Integer embedPlays) {
        this.embedPlays = embedPlays;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setMobilePlays(Integer mobilePlays) {
        this.mobilePlays = mobilePlays;
    }

    public void setPlayLocations(Map<String, Integer> playLocations) {
        this.playLocations = playLocations;
    }

    public void setPlayerPlays(Integer playerPlays) {
        this.playerPlays = playerPlays;
    }

    public void setPlaylists(Integer playlists) {
        this.playlists = playlists;
    }

    public void setSkips(Integer skips) {
        this.skips = skips;
    }
}
