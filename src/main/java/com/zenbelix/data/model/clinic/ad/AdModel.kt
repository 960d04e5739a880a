/*
 * Holds one ad record as Gson reads it from JSON, with each property bound to the key in its
 * @SerializedName annotation. Mobile and phone numbers come as string lists, amenities as
 * EmkanatModel items, and working hours as a nested WorkingHourModel list.
 */
package com.zenbelix.data.model.clinic.ad

import com.google.gson.annotations.SerializedName
import com.zenbelix.data.model.clinic.EmkanatModel

/**
 * Only website, catalog, instagram, telegram, cover and workingHours are nullable, so callers must
 * handle those being absent. Coordinates lat and lng arrive as strings and must be parsed before
 * any numeric map use.
 */
class AdModel(
    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("mobile")
    val mobile: List<String>,

    @SerializedName("phone")
    val phone: List<String>,

    @SerializedName("address")
    val address: String,

    @SerializedName("website")
    val website: String?,

    @SerializedName("image")
    val image: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("discount")
    val discount: Int,

    @SerializedName("catalog")
    val catalog: String?,

    @SerializedName("instagram")
    val instagram: String?,

    @SerializedName("telegram")
    val telegram: String?,

    @SerializedName("cover")
    val cover: String?,

    @SerializedName("hasGallery")
    val hasGallery: Boolean,

    @SerializedName("amenities")
    val amenities: List<EmkanatModel>,

    @SerializedName("workingHours")
    val workingHours: List<WorkingHourModel>?,

    @SerializedName("ratings")
    val ratings: Float,

    @SerializedName("hasMap")
    val hasMap: Boolean,

    @SerializedName("lat")
    val lat: String,

    @SerializedName("lng")
    val lng: String,

    @SerializedName("videoGallery")
    val videoGallery: List<String>,

    @SerializedName("photoGallery")
    val photoGallery: List<String>,

    @SerializedName("categoryName")
    val categoryName: String,
)
