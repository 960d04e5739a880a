/*
 * Has no annotations, so Gson matches JSON keys to property names directly.
 */
package com.zenbelix.data.model.news

data class NewsItemModel(
    val record_id: String?,
    val title: String?,
    val pdate: String,


    var title2: String?,
    val subtitle: String?,
    val nvimg: String?,
)
