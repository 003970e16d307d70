package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryRequest implements RestRequest {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("countries")
    @Expose
    private List<Country> countries = null;

    /**
     * Builds a new list on every call with null entries removed. Callers never see null elements,
     * and changes to the result do not reach the stored list. An empty array or a missing key
     * gives an empty list.
     */
    public List<Country> getCountries() {
        ArrayList<Country> countryList = new ArrayList<Country>();
        if (countries == null) {
            return countryList;
        }
        for (Country country : countries) {
            if (country != null) {
                countryList.add(country);
            }
        }
        return countryList;

    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
