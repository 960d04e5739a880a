/*
 * One entry of the mothers list: its title, image and url, as Gson fills them.
 */
package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

class MotherModelItem(
    @SerializedName("title")
    val title: String,

    @SerializedName("image")
    val image: String,

    @SerializedName("url")
    val url: String,
)
