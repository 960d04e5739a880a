/*
 * Gson-mapped clinic list entry that ListAdapter renders: title, category name and address become
 * text, image is loaded by URL, rating fills a star bar, a zero discount hides the discount label
 * and adType picks the badge.
 */
package com.zenbelix.clinic.model

import com.google.gson.annotations.SerializedName

 open class ListItemModel(
        @SerializedName("id")
        var id : Int?,
        @SerializedName("title")
        var title : String?,
        @SerializedName("address")
        var address : String,
        @SerializedName("discount")
        var discount : Int,
        @SerializedName("image")
        var image : String,
        @SerializedName("isfeatured")
        var isfeatured : Boolean,
        @SerializedName("categoryName")
        var categoryName : String,
        @SerializedName("adType")
        var adType : Int,
        @SerializedName("rating")
        var rating : Float)
