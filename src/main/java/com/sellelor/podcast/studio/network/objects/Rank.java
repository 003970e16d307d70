/*
 * Holds ranking figures that arrive in StatsRequest, as decoded by Gson: an overall and a category
 * value, each with its change. The values are boxed Long, so a missing key gives null, and numbers
 * beyond the int range still fit. The accessors add no logic.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rank implements Serializable {
    @Expose
    @SerializedName("overall")
    private Long overall;
    @Expose
    @SerializedName("overall_change")
    private Long overallChange;
    @Expose
    @SerializedName("category")
    private Long category;
    @Expose
    @SerializedName("category_change")
    private Long categoryChange;

    public Rank() {
    }

    public Long getCategory() {
        return category;
    }

    public Long getCategoryChange() {
        return categoryChange;
    }

    public Long getOverall() {
        return overall;
    }

    public Long getOverallChange() {
        return overallChange;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public void setCategoryChange(Long categoryChange) {
        this.categoryChange = categoryChange;
    }

    public void setOverall(Long overall) {
        this.overall = overall;
    }

    public void setOverallChange(Long overallChange) {
        this.overallChange = overallChange;
    }

}
