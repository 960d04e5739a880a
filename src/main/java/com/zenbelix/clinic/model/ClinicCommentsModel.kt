/*
 * Comment that extends ClinicCommentsChildModel with a nullable children list of replies, read
 * from the JSON key children.
 */
package com.zenbelix.clinic.model

import com.google.gson.annotations.SerializedName

class ClinicCommentsModel(
        id: String,
        date: String,
        userName: String,
        message: String,
        @SerializedName("children")
        val children: ArrayList<ClinicCommentsChildModel>?) : ClinicCommentsChildModel(id, date, userName, message)
