/*
 * Gson model of the category list reply: the status and error common to RestRequest bodies plus
 * the categories array, which PodcastActivity turns into the category picker's names.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("categories")
    private List<Category> categories = null;

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
