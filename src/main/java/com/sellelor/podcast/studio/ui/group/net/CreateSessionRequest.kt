/*
 * Gson request body with an id, a name and an upload token; @SerializedName pins each JSON key.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName

data class CreateSessionRequest(

    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("uploadToken")
    val uploadToken: String
)
