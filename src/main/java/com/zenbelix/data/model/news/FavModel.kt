/*
 * Base news record with record_id, title and pdate, all nullable strings; it is open so
 * NewsBodyModel can extend it.
 */
package com.zenbelix.data.model.news

import com.google.gson.annotations.SerializedName

open class FavModel(
    @SerializedName("record_id")
    var record_id: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("pdate")
    var pdate: String?,
)
