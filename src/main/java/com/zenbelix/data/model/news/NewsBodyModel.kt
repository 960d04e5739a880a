/*
 * Holds a full news article built on FavModel, adding body, hits, a related-news list and source.
 */
package com.zenbelix.data.model.news

import com.google.gson.annotations.SerializedName

class NewsBodyModel(
    record_id: String?,
    title: String?,
    pdate: String?,
    body: String?,
    hits: String?,
    related: ArrayList<RelatedNewsModel>?,
    @SerializedName("source")
    val source: String?,
) : FavModel(record_id, title, pdate) {
    /**
     * Body, hits and related are mutable properties declared in the class body; the constructor
     * supplies only their initial values.
     */
    @SerializedName("body")
    var body: String? = body

    @SerializedName("hits")
    var hits: String? = hits

    @SerializedName("related")
    var related: ArrayList<RelatedNewsModel>? = related
}
