/*
 * Holds one entry of the podcast_stats list that StatsRequest receives, with podcast-wide counts
 * as Gson decodes them. Scalar counts are boxed, so an absent key stays null instead of 0. The
 * four *_locations fields turn JSON objects into String-to-Integer maps. The followers and
 * commenters fields are JSON arrays of numbers decoded into Integer lists, and embedReferers is a
 * list of EmbedReferer objects. Getters return and setters store the same list and map references,
 * with no copying.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PodcastStat implements Serializable {
    @Expose
    @SerializedName("comment_locations")
    private Map<String, Integer> commentLocations;
    @Expose
    @SerializedName("comments")
    private Integer comments;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("downloads")
    private Integer downloads;
    @Expose
    @SerializedName("embed_loads")
    private Integer embedLoads;
    @Expose
    @SerializedName("embed_plays")
    private Integer embedPlays;
    @Expose
    @SerializedName("feed_visitors")
    private Integer feedVisitors;
    @Expose
    @SerializedName("follow_locations")
    private Map<String, Integer> followLocations;
    @Expose
    @SerializedName("follows")
    private Integer follows;
    @Expose
    @SerializedName("like_locations")
    private Map<String, Integer> likeLocations;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("mobile_plays")
    private Integer mobilePlays;
    @Expose
    @SerializedName("playlists")
    private Integer playlists;
    @Expose
    @SerializedName("plays")
    private Integer plays;
    @Expose
    @SerializedName("visit_locations")
    private Map<String, Integer> visitLocations;
    @Expose
    @SerializedName("visitors")
    private Integer visitors;
    @Expose
    @SerializedName("visits")
    private Integer visits;
    @Expose
    @SerializedName("embed_referers")
    private List<EmbedReferer> embedReferers = null;
    @Expose
    @SerializedName("followers")
    private List<Integer> followers = null;
    @Expose
    @SerializedName("commenters")
    private List<Integer> commenters = null;

    public PodcastStat() {
    }

    public Map<String, Integer> getCommentLocations() {
        return commentLocations;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object's state.
     */
    public List<Integer> getCommenters() {
        return commenters;
    }

    public Integer getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public Integer getEmbedLoads() {
        return embedLoads;
    }

    public Integer getEmbedPlays() {
        return embedPlays;
    }

    public List<EmbedReferer> getEmbedReferers() {
        return embedReferers;
    }

    public Integer getFeedVisitors() {
        return feedVisitors;
    }

    public Map<String, Integer> getFollowLocations() {
        return followLocations;
    }

    public List<Integer> getFollowers() {
        return followers;
    }

    public Integer getFollows() {
        return follows;
    }

    public Map<String, Integer> getLikeLocations() {
        return likeLocations;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getMobilePlays() {
        return mobilePlays;
    }

    public Integer getPlaylists() {
        return playlists;
    }

    public Integer getPlays() {
        return plays;
    }

    public Map<String, Integer> getVisitLocations() {
        return visitLocations;
    }

    public Integer getVisitors() {
        return visitors;
    }

    public Integer getVisits() {
        return visits;
    }

    public void setCommentLocations(Map<String, Integer> commentLocations) {
        this.commentLocations = commentLocations;
    }

    public void setCommenters(List<Integer> commenters) {
        this.commenters = commenters;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public void setEmbedLoads(Integer embedLoads) {
        this.embedLoads = embedLoads;
    }

    public void setEmbedPlays(Integer embedPlays) {
        this.embedPlays = embedPlays;
    }

    public void setEmbedReferers(List<EmbedReferer> embedReferers) {
        this.embedReferers = embedReferers;
    }

    public void setFeedVisitors(Integer feedVisitors) {
        this.feedVisitors = feedVisitors;
    }

    public void setFollowLocations(Map<String, Integer> followLocations) {
        this.followLocations = followLocations;
    }

    public void setFollowers(List<Integer> followers) {
        this.followers = followers;
    }

    public void setFollows(Integer follows) {
        this.follows = follows;
    }

    public void setLikeLocations(Map<String, Integer> likeLocations) {
        this.likeLocations = likeLocations;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setMobilePlays(Integer mobilePlays) {
        this.mobilePlays = mobilePlays;
    }

    public void setPlaylists(Integer playlists) {
        this.playlists = playlists;
    }

    public void setPlays(Integer plays) {
        this.plays = plays;
    }

    public void setVisitLocations(Map<String, Integer> visitLocations) {
        this.visitLocations = visitLocations;
    }

    public void setVisitors(Integer visitors) {
        this.visitors = visitors;
    }

    public void setVisits(Integer visits) {
        this.visits = visits;
    }
}
