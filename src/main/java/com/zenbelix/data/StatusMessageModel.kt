package com.zenbelix.data

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a clinic comment or question, shown to the user as it is.
 */
class StatusMessageModel(
    @SerializedName("message")
    val message: String,
)
