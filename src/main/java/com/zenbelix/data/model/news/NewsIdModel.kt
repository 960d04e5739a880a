/*
 * Wraps a single record_id string read from the JSON key record_id.
 */
package com.zenbelix.data.model.news

import com.google.gson.annotations.SerializedName

class NewsIdModel(
    @SerializedName("record_id")
    val record_id: String,
)
