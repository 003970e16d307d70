/*
 * Maps the single-episode JSON payload through Gson using the @SerializedName keys; its getters
 * and setters only read and assign. It shares many keys with Episode but adds hls_media_url and
 * lacks the download, private and transcript URLs. It also holds counts, duration and position as
 * Integer rather than Long and keeps tags as an untyped Object. Boxed fields stay null when their
 * key is missing.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Not Serializable, so ObjectOutputStream.writeObject on an EpisodeInfo throws
 * NotSerializableException.
 */
public class EpisodeInfo {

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
     * Gson reads these Integer counts as ints, so a count above 2147483647, or one with a fraction
     * such as 12.5, fails the parse of the whole response instead of being truncated.
     */
    @SerializedName("comment_count")
    @Expose
    private Integer commentCount;
    @SerializedName("comment_moderation")
    @Expose
    private Boolean commentModeration;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("downloadable")
    @Expose
    private Boolean downloadable;
    /**
     * duration is an Integer here but a Long in Episode, so copying a value from Episode into this
     * field needs a narrowing conversion that can lose range.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("episode_guid")
    @Expose
    private String episodeGuid;
    @SerializedName("explicit")
    @Expose
    private String explicit;
    /**
     * hls_media_url appears only in this class, not in Episode.
     */
    @SerializedName("hls_media_url")
    @Expose
    private String hlsMediaUrl;
    @SerializedName("image_guid")
    @Expose
    private String imageGuid;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("large_image_url")
    @Expose
    private String largeImageUrl;
    @SerializedName("like_count")
    @Expose
    private Integer likeCount;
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
    private Integer playedCount;
    @SerializedName("podcast_subdomain")
    @Expose
    private String podcastSubdomain;
    @SerializedName("podcast_title")
    @Expose
    private String podcastTitle;
    @SerializedName("position")
    @Expose
    private Integer position;
    @SerializedName("profile")
    @Expose
    private Profile profile;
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
     * Declared as Object, so Gson picks the Java type from the JSON value. A string becomes a
     * String, an array such as ["a","b"] becomes an ArrayList of two Strings, an object becomes a
     * map, and a number such as 3 becomes the Double 3.0.
     */
    @SerializedName("tags")
    @Expose
    private Object tags;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("xl_image_url")
    @Expose
    private String xlImageUrl;

    public Boolean getAllowComments() {
        return allowComments;
    }

    public Category getCategory() {
        return category;
    }

    public String getCollectionGuid() {
        return collectionGuid;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Boolean getCommentModeration() {
        return commentModeration;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDownloadable() {
        return downloadable;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getEpisodeGuid() {
        return episodeGuid;
    }

    public String getExplicit() {
        return explicit;
    }

    public String getHlsMediaUrl() {
        return hlsMediaUrl;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public Integer getLikeCount() {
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

    public Integer getPlayedCount() {
        return playedCount;
    }

    public String getPodcastSubdomain() {
        return podcastSubdomain;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public Integer getPosition() {
        return position;
    }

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

    /**
     * The runtime type depends on what the server sent, so callers must test it with instanceof
     * before casting.
     */
    public Object getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getXlImageUrl() {
        return xlImageUrl;
    }


    /**
     * Setters assign without validation, and null is allowed for every field.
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

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentModeration(Boolean commentModeration) {
        this.commentModeration = commentModeration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setEpisodeGuid(String episodeGuid) {
        this.episodeGuid = episodeGuid;
    }

    public void setExplicit(String explicit) {
        this.explicit = explicit;
    }

    public void setHlsMediaUrl(String hlsMediaUrl) {
        this.hlsMediaUrl = hlsMediaUrl;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setLikeCount(Integer likeCount) {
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

    public void setPlayedCount(Integer playedCount) {
        this.playedCount = playedCount;
    }

    public void setPodcastSubdomain(String podcastSubdomain) {
        this.podcastSubdomain = podcastSubdomain;
    }

    public void setPodcastTitle(String podcastTitle) {
        this.podcastTitle = podcastTitle;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Stores the Profile reference as given, so later changes to that object show through
     * getProfile.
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

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Takes any Object. When written back to JSON, Gson uses its runtime type, so a List becomes
     * an array and a String a string.
     */
    public void setTags(Object tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setXlImageUrl(String xlImageUrl) {
        this.xlImageUrl = xlImageUrl;
    }

}
