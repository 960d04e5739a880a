/*
 * Gson-mapped named location with an integer id, whose latitude and longitude arrive as strings
 * rather than numbers.
 */
package com.zenbelix.clinic.model

import com.google.gson.annotations.SerializedName

class LocationModel (
        @SerializedName("id")
        val id : Int,
        @SerializedName("name")
        val name : String,
        @SerializedName("lat")
        val lat : String,
        @SerializedName("lng")
        val lng : String)
