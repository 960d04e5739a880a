/*
 * Holds a top-level comment, adding a nullable list of child replies to the inherited fields. The
 * cid, parent_id and answer arguments are accepted but never stored.
 */
package com.zenbelix.data.model.comments

import com.google.gson.annotations.SerializedName

class CommentsModel(
    comment_id: String,
    comment_name: String,
    comment_message: String,
    comment_date: String,
    cid: String,
    parent_id: String,
    answer: String,
    @SerializedName("childs")
    val childs: ArrayList<CommentsChildModel>?
) : CommentsChildModel(comment_id, comment_name, comment_message, comment_date)
