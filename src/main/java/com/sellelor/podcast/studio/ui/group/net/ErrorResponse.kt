/*
 * Gson model for a JSON object holding one error string; Serializable lets it travel in Intent
 * extras.
 */
package com.sellelor.podcast.studio.ui.group.net

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ErrorResponse(

        @SerializedName("error")
        val error: String
) : Serializable
