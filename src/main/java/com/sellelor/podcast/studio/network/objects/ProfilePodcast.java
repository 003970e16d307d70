/*
 * Holds the podcast summary nested inside a Profile, as Gson decodes it from the profile's podcast
 * object. Every field is bound to a snake_case JSON key, and absent keys leave fields null. The
 * accessors pass values through with no checks, so links and URLs are kept as the raw strings
 * sent.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfilePodcast implements Serializable{
    @Expose
    @SerializedName("category")
    private Category category;
    @Expose
    @SerializedName("podcast_url")
    private String podcastUrl;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("episodes_link")
    private String episodesLink;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Kept as a String, matching how Profile stores its GUID.
     */
    @Expose
    @SerializedName("collection_guid")
    private String collectionGuid;
    @Expose
    @SerializedName("patreon_url")
    private Object patreonUrl;
    @Expose
    @SerializedName("large_image_url")
    private String largeImageUrl;
    @Expose
    @SerializedName("posting_count")
    private Integer postingCount;
    @Expose
    @SerializedName("subdomain")
    private String subdomain;

    public ProfilePodcast() {
    }

    public Category getCategory() {
        return category;
    }

    public String getCollectionGuid() {
        return collectionGuid;
    }

    public String getDescription() {
        return description;
    }

    public String getEpisodesLink() {
        return episodesLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the untyped value as decoded; casting it to String without a check can throw
     * ClassCastException.
     */
    public Object getPatreonUrl() {
        return patreonUrl;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public Integer getPostingCount() {
        return postingCount;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCollectionGuid(String collectionGuid) {
        this.collectionGuid = collectionGuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpisodesLink(String episodesLink) {
        this.episodesLink = episodesLink;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPatreonUrl(Object patreonUrl) {
        this.patreonUrl = patreonUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public void setPostingCount(Integer postingCount) {
        this.postingCount = postingCount;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
