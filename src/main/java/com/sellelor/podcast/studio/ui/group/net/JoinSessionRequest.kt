/*
 * Gson request body with an id, a session id and a name, each JSON key fixed by @SerializedName.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName

data class JoinSessionRequest(

    @SerializedName("id")
    val id: String,

    @SerializedName("sessionId")
    val sessionId: String,

    @SerializedName("name")
    val name: String
)
