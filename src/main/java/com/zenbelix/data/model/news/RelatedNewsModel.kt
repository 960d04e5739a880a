/*
 * Gson model of one related news item: its id, title and categories.
 */
package com.zenbelix.data.model.news

import com.google.gson.annotations.SerializedName

class RelatedNewsModel(
    @SerializedName("id")
    val id: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("cats")
    val cats: ArrayList<RelatedCatModel>,
)
