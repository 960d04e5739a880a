package com.zenbelix.data.model.clinic

import com.google.gson.annotations.SerializedName

/**
 * One amenity of a clinic ad.
 */
class EmkanatModel(
    @SerializedName("name")
    val name: String,
)
