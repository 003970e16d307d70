/*
 * Gson model of one page of the media library: the common status and error, pagination with page
 * and item counts, and that page's items, each a Media as in MediaFileRequest.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaLibraryRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("pagination")
    private Pagination pagination;
    @Expose
    @SerializedName("media")
    private List<Media> media = null;

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public List<Media> getMedia() {
        return media;
    }
}
