/*
 * Gson request body with only an id and a name, unlike the create request, and Serializable for
 * Intent extras.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegisterSessionRequest(

    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String
) : Serializable
