package com.zenbelix.data.model.news

import com.google.gson.annotations.SerializedName

/**
 * A category of a related item, by its Persian name.
 */
class RelatedCatModel(
    @SerializedName("fa_cat_name")
    val fa_cat_name: String?,
)
