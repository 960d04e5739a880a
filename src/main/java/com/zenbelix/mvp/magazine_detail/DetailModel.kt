/*
 * Lists the server requests behind the article detail screen. Each call returns nothing and
 * instead reports its result to the given presenter.
 */
package com.zenbelix.mvp.magazine_detail

interface DetailModel {
    fun getNewsBody(presenter: DetailPresenter, url: String)
    fun getComments(presenter: DetailPresenter, url: String)
    fun addComment(presenter: DetailPresenter, url: String, name: String, msg: String, commentId: String?, isReply : Boolean)
    fun getNextNewsIds(presenter: DetailPresenter, url: String)
    fun getSource(presenter: DetailPresenter, sourceId: String)
    fun getMothers(presenter: DetailPresenter)
}
