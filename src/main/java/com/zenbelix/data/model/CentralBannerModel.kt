package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

/**
 * type 1 and 2 take website as an id inside a fixed url, type 3 as a full url.
 */
class CentralBannerModel(
    @SerializedName("image")
    val image: String?,

    @SerializedName("type")
    val type: Int,

    @SerializedName("website")
    val website: String,
)
