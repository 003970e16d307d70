/*
 * Gson model of a reply listing city names as plain strings next to the common status and error;
 * the list is null when the cities key is absent.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityRequest implements RestRequest {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private Error error;
    @Expose
    @SerializedName("cities")
    private List<String> cities = null;

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    public List<String> getCities() {
        return cities;
    }
}
