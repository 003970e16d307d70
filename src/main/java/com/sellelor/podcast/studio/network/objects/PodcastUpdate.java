/*
 * Write-only body that PodcastActivity fills through the setters and passes to
 * RestBridge.updatePodcast; there are no getters, since Gson reads the fields directly.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT user/podcast. category is a category name and language one of the languages list.
 */
public class PodcastUpdate {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * With Gson's default settings, a field left null, such as an unpicked category, is left out
     * of the JSON.
     */
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("language")
    private String language;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
