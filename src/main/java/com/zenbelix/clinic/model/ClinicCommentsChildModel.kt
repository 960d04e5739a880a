/*
 * Gson-mapped comment entry: a non-null id plus nullable date, userName and message, each read
 * from the JSON key of the same name.
 */
package com.zenbelix.clinic.model

import com.google.gson.annotations.SerializedName

open class ClinicCommentsChildModel (
        @SerializedName("id")
        val id : String ,
        @SerializedName("date")
        val date: String?,
        @SerializedName("userName")
        val userName: String?,
        @SerializedName("message")
        val message: String?)
