/*
 * Gson model of one media-library file; Serializable, so a Media can go into an Intent or Bundle,
 * and PostEvent also hands it between screens.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file of the media library. duration is in seconds; linked is true while an episode uses it.
 */
public class Media implements Serializable {
    @Expose
    @SerializedName("media_guid")
    private String mediaGuid;
    @Expose
    @SerializedName("media_type")
    private String mediaType;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("file_name")
    private String fileName;
    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @Expose
    @SerializedName("uploaded_at")
    private String uploadedAt;
    /**
     * Boxed Long and Boolean fields stay null when the server omits them, so unboxing them without
     * a check throws NullPointerException.
     */
    @Expose
    @SerializedName("duration")
    private Long duration;
    @Expose
    @SerializedName("file_size")
    private Long fileSize;
    @Expose
    @SerializedName("linked")
    private Boolean linked;

    public String getMediaGuid() {
        return mediaGuid;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Boolean getLinked() {
        return linked;
    }
}
