/*
 * Callbacks the detail presenter uses to update the screen. They cover rendering the article, star
 * and source state, loading indicators, comment list setup and paging, comment send results and
 * the notification dialog.
 */
package com.zenbelix.mvp.magazine_detail

import com.zenbelix.adapter.comment.CommentsAdapter
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.SourceModel

interface DetailView {

    fun setupWebView(newsBody: NewsBodyModel)

    fun onFailure()

    fun showSnackbar()

    fun setLoadingsVisible()

    fun onStared()

    fun onUnStared()

    fun hideSource()

    fun onSourceGetted(source: SourceModel)

    fun setupCommentList(adapter: CommentsAdapter)

    fun updateCommentList(comments: ArrayList<CommentsModel>)

    fun onGetCommentsFailed()

    fun commentsIsEmpty()

    fun sendCommentSuccessful(isReply: Boolean)

    fun sendCommentFailed()

    fun showNotifOffDialog()

    /**
     * Receives the model's list unchanged, including null.
     */
    fun onGetMothers(motherModelItems: ArrayList<MotherModelItem>?)

}
