/*
 * One top article: a title and its record_id.
 */
package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

class TopArticleModel(
    @SerializedName("title")
    val title: String,

    @SerializedName("record_id")
    val record_id: String,
)
