/*
 * Gson response giving a session id plus the UDP host and port, with the port parsed as an Int.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName

data class SessionResponse(

    @SerializedName("sessionId")
    val sessionId: String,

    @SerializedName("udpHost")
    val udpHost: String,

    @SerializedName("udpPort")
    val udpPort: Int
)
