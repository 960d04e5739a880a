/*
 * Holds one comment as Gson reads it; the class is open so CommentsModel can extend it, and the
 * date stays an unparsed string.
 */
package com.zenbelix.data.model.comments

import com.google.gson.annotations.SerializedName

open class CommentsChildModel(
    @SerializedName("comment_id")
    val comment_id: String,
    @SerializedName("comment_name")
    val comment_name: String,
    @SerializedName("comment_message")
    val comment_message: String,
    @SerializedName("comment_date")
    val comment_date: String,
)
