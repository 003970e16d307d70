/*
 * Maps one episode object from the backend's JSON through Gson, using the snake_case keys in
 * @SerializedName, with getters and setters and no logic of its own. Every instance field carries
 * @Expose, so the mapping is the same whether or not the Gson instance excludes unexposed fields,
 * and Gson skips the static serialVersionUID by default. All numbers and flags are boxed, so an
 * absent key stays null rather than zero or false. Implementing Serializable lets a whole Episode,
 * including its category and profile, be written with Java object serialization.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so a non-null category or profile must
 * itself be serializable or writeObject throws NotSerializableException.
 */
public class Episode implements Serializable {

    /**
     * Keeps streams written earlier readable after compatible field changes. Changing this value
     * makes previously serialized episodes fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5631252353516832254L;
    @SerializedName("allow_comments")
    @Expose
    private Boolean allowComments;
    @SerializedName("category")
    @Expose
    private Category category;
    @SerializedName("collection_guid")
    @Expose
    private String collectionGuid;
    /**
     * The counts here are Long, so values beyond the int range still parse. EpisodeInfo uses
     * Integer for the same keys.
     */
    @SerializedName("comment_count")
    @Expose
    private Long commentCount;
    @SerializedName("comment_moderation")
    @Expose
    private Boolean commentModeration;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("download_media_url")
    @Expose
    private String downloadMediaUrl;
    @SerializedName("downloadable")
    @Expose
    private Boolean downloadable;
    /**
     * Holds the raw number from the JSON, with no unit conversion in this class.
     */
    @SerializedName("duration")
    @Expose
    private Long duration;
    @SerializedName("episode_guid")
    @Expose
    private String episodeGuid;
    /**
     * Kept as a String, so whatever the JSON holds is stored as it is. A JSON true arrives as the
     * string "true".
     */
    @SerializedName("explicit")
    @Expose
    private String explicit;
    @SerializedName("image_guid")
    @Expose
    private String imageGuid;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * A missing itunes_episode stays null. A value with a fraction, such as 2.5, or one beyond the
     * int range makes Gson reject the whole response.
     */
    @SerializedName("itunes_episode")
    @Expose
    private Integer itunesEpisode;
    @SerializedName("itunes_season")
    @Expose
    private Integer itunesSeason;
    @SerializedName("itunes_type")
    @Expose
    private String itunesType;
    @SerializedName("large_image_url")
    @Expose
    private String largeImageUrl;
    @SerializedName("like_count")
    @Expose
    private Long likeCount;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("media_guid")
    @Expose
    private String mediaGuid;
    @SerializedName("media_type")
    @Expose
    private String mediaType;
    @SerializedName("media_url")
    @Expose
    private String mediaUrl;
    @SerializedName("permalink_url")
    @Expose
    private String permalinkUrl;
    @SerializedName("played_count")
    @Expose
    private Long playedCount;
    @SerializedName("podcast_subdomain")
    @Expose
    private String podcastSubdomain;
    @SerializedName("podcast_title")
    @Expose
    private String podcastTitle;
    @SerializedName("position")
    @Expose
    private Long position;
    @SerializedName("private_media_url")
    @Expose
    private String privateMediaUrl;
    @SerializedName("profile")
    @Expose
    private Profile profile;
    /**
     * Stored as the server's string. Nothing here parses it, so date handling and time zones are
     * up to callers.
     */
    @SerializedName("published_datetime")
    @Expose
    private String publishedDatetime;
    @SerializedName("quality")
    @Expose
    private String quality;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * tags is a String here, so a JSON array under tags makes Gson throw JsonSyntaxException for
     * the whole response. EpisodeInfo stores the same key as Object instead.
     */
    @SerializedName("tags")
    @Expose
    private String tags;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("transcript_url")
    @Expose
    private String transcriptUrl;
    @SerializedName("xl_image_url")
    @Expose
    private String xlImageUrl;

    /**
     * Each getter returns the stored field directly, so a boxed value can be null. For example, if
     * (episode.getAllowComments()) throws NullPointerException when allow_comments was absent.
     */
    public Boolean getAllowComments() {
        return allowComments;
    }

    public Category getCategory() {
        return category;
    }

    public String getCollectionGuid() {
        return collectionGuid;
    }

    public Long getCommentCount() {
        return commentCount;
    }

    public Boolean getCommentModeration() {
        return commentModeration;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadMediaUrl() {
        return downloadMediaUrl;
    }

    public Boolean getDownloadable() {
        return downloadable;
    }

    public Long getDuration() {
        return duration;
    }

    public String getEpisodeGuid() {
        return episodeGuid;
    }

    public String getExplicit() {
        return explicit;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getItunesEpisode() {
        return itunesEpisode;
    }

    public Integer getItunesSeason() {
        return itunesSeason;
    }

    public String getItunesType() {
        return itunesType;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public String getLink() {
        return link;
    }

    public String getMediaGuid() {
        return mediaGuid;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public Long getPlayedCount() {
        return playedCount;
    }

    public String getPodcastSubdomain() {
        return podcastSubdomain;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public Long getPosition() {
        return position;
    }

    public String getPrivateMediaUrl() {
        return privateMediaUrl;
    }

    /**
     * Returns the stored Profile reference itself, so changes made through it show up in this
     * Episode.
     */
    public Profile getProfile() {
        return profile;
    }

    public String getPublishedDatetime() {
        return publishedDatetime;
    }

    public String getQuality() {
        return quality;
    }

    public String getState() {
        return state;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public Object getTranscriptUrl() {
        return transcriptUrl;
    }

    public String getXlImageUrl() {
        return xlImageUrl;
    }

    /**
     * Setters assign the value as given, with no checks, and accept null. With Gson's default
     * settings a null field is left out when the object is written back to JSON.
     */
    public void setAllowComments(Boolean allowComments) {
        this.allowComments = allowComments;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCollectionGuid(String collectionGuid) {
        this.collectionGuid = collectionGuid;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentModeration(Boolean commentModeration) {
        this.commentModeration = commentModeration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadMediaUrl(String downloadMediaUrl) {
        this.downloadMediaUrl = downloadMediaUrl;
    }

    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setEpisodeGuid(String episodeGuid) {
        this.episodeGuid = episodeGuid;
    }

    public void setExplicit(String explicit) {
        this.explicit = explicit;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItunesEpisode(Integer itunesEpisode) {
        this.itunesEpisode = itunesEpisode;
    }

    public void setItunesSeason(Integer itunesSeason) {
        this.itunesSeason = itunesSeason;
    }

    public void setItunesType(String itunesType) {
        this.itunesType = itunesType;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMediaGuid(String mediaGuid) {
        this.mediaGuid = mediaGuid;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public void setPlayedCount(Long playedCount) {
        this.playedCount = playedCount;
    }

    public void setPodcastSubdomain(String podcastSubdomain) {
        this.podcastSubdomain = podcastSubdomain;
    }

    public void setPodcastTitle(String podcastTitle) {
        this.podcastTitle = podcastTitle;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setPrivateMediaUrl(String privateMediaUrl) {
        this.privateMediaUrl = privateMediaUrl;
    }

    /**
     * Stores the reference, not a copy, and the profile then becomes part of this Episode's
     * serialized form.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setPublishedDatetime(String publishedDatetime) {
        this.publishedDatetime = publishedDatetime;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * State is free text; no set of allowed values is checked here.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranscriptUrl(String transcriptUrl) {
        this.transcriptUrl = transcriptUrl;
    }

    public void setXlImageUrl(String xlImageUrl) {
        this.xlImageUrl = xlImageUrl;
    }
}
