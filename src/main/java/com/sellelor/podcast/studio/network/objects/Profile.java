/*
 * Describes a user profile as Gson decodes it, including counts, flags, links and a nested
 * ProfilePodcast. Counts and flags are boxed types, so any absent key leaves null and callers must
 * not unbox without a check. The accessors only read and write the fields. The isPro and
 * isPodcaster flags are read through getIsPro and getIsPodcaster, and their setters are named to
 * match.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile implements Serializable{
    @Expose
    @SerializedName("city")
    private Object city;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("follow_link")
    private String followLink;
    @Expose
    @SerializedName("is_pro")
    private Boolean isPro;
    @Expose
    @SerializedName("profile_name")
    private String profileName;
    @Expose
    @SerializedName("profile_url")
    private String profileUrl;
    /**
     * A count above the int range makes the Gson parse fail, so the whole profile would not
     * decode.
     */
    @Expose
    @SerializedName("follower_count")
    private Integer followerCount;
    @Expose
    @SerializedName("following_count")
    private Integer followingCount;
    @Expose
    @SerializedName("friend_count")
    private Integer friendCount;
    @Expose
    @SerializedName("playlist_count")
    private Integer playlistCount;
    @Expose
    @SerializedName("is_podcaster")
    private Boolean isPodcaster;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * The GUID is a string here, as in Episode and EpisodeStat.
     */
    @Expose
    @SerializedName("profile_guid")
    private String profileGuid;
    @Expose
    @SerializedName("podcast")
    private ProfilePodcast podcast;

    public Profile() {
    }

    /**
     * Returns the raw Gson-decoded value; see the field for its possible runtime types.
     */
    public Object getCity() {
        return city;
    }

    public String getFollowLink() {
        return followLink;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public Integer getFriendCount() {
        return friendCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * May return null, so unboxing it in a condition throws when the key was missing.
     */
    public Boolean getIsPodcaster() {
        return isPodcaster;
    }

    public Boolean getIsPro() {
        return isPro;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public String getLink() {
        return link;
    }

    public Integer getPlaylistCount() {
        return playlistCount;
    }

    public ProfilePodcast getPodcast() {
        return podcast;
    }

    public String getProfileGuid() {
        return profileGuid;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setCity(Object city) {
        this.city = city;
    }

    public void setFollowLink(String followLink) {
        this.followLink = followLink;
    }

    public void setFollowerCount(Integer followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(Integer followingCount) {
        this.followingCount = followingCount;
    }

    public void setFriendCount(Integer friendCount) {
        this.friendCount = friendCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsPodcaster(Boolean isPodcaster) {
        this.isPodcaster = isPodcaster;
    }

    public void setIsPro(Boolean isPro) {
        this.isPro = isPro;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPlaylistCount(Integer playlistCount) {
        this.playlistCount = playlistCount;
    }

    public void setPodcast(ProfilePodcast podcast) {
        this.podcast = podcast;
    }

    public void setProfileGuid(String profileGuid) {
        this.profileGuid = profileGuid;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

}
