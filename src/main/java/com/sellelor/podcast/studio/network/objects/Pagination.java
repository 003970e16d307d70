/*
 * Gson model of paging totals, a page count and an item count, boxed so either reads null when the
 * server leaves it out.
 */
package com.sellelor.podcast.studio.network.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pagination {
    @Expose
    @SerializedName("page_count")
    private Integer pageCount;
    @Expose
    @SerializedName("item_count")
    private Integer itemCount;

    public Integer getPageCount() {
        return pageCount;
    }

    public Integer getItemCount() {
        return itemCount;
    }
}
