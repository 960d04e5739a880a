package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

/**
 * A clinic category. Kept in Paper, so every parameter has a default value.
 */
class ComCatsMainModel(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("icon")
    val icon: String = "",
)
