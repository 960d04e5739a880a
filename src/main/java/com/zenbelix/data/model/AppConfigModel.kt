package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

/**
 * One config entry. The entries are read by their position in the list.
 */
class AppConfigModel(
    @SerializedName("value")
    val value: String,
)
