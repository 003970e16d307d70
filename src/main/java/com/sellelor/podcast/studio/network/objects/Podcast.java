/*
 * Gson model of the podcast that PodcastActivity fills its form from; category arrives as a nested
 * Category object, while PodcastUpdate sends only the name back.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Podcast {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Null when the podcast has no category; PodcastActivity then shows an empty picker item.
     */
    @Expose
    @SerializedName("category")
    private Category category;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("xl_image_url")
    private String xlImageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getXlImageUrl() {
        return xlImageUrl;
    }
}
