/*
 * Gson model of a session: its id, its users and a raw state string. Because User is Serializable
 * too, the whole status can travel in Intent extras.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RoomStatus(

    @SerializedName("sessionId")
    val sessionId: String,

    @SerializedName("users")
    val users: List<User>,

    @SerializedName("state")
    val state: String
) : Serializable
