/*
 * A Gson participant model carrying host and mute flags. As a plain class rather than a data
 * class, it gets no generated equals, hashCode or toString, so two equal users compare by
 * identity.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class User(

    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("isHost")
    val isHost: Boolean,

    @SerializedName("isMuted")
    val isMuted: Boolean
) : Serializable
