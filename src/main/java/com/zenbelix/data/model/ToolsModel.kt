package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

/**
 * A tool opens link in a web view when isIframe is true, else the article record_id. Kept in
 * Paper, so every parameter has a default value.
 */
class ToolsModel(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("icon")
    val icon: String = "",

    @SerializedName("isIframe")
    val isIframe: Boolean = false,

    @SerializedName("link")
    val link: String = "",

    @SerializedName("record_id")
    val record_id: String = "",
)
