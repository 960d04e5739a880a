/*
 * Holds four non-null strings; order is text, so sorting by it compares strings.
 */
package com.zenbelix.data.model.news

data class SourceModel(
    val title: String,
    val url: String,
    val order: String,
    val record_id: String,
)
