/*
 * Holds one opening-hours entry inside an ad, read by Gson; dayOfWeek comes from the capitalised
 * key DayOfWeek.
 */
package com.zenbelix.data.model.clinic.ad

import com.google.gson.annotations.SerializedName

class WorkingHourModel(
    @SerializedName("open")
    var open: Boolean,
    @SerializedName("start")
    var start: String,
    @SerializedName("end")
    var end: String,
    @SerializedName("DayOfWeek")
    var dayOfWeek: Int
)
