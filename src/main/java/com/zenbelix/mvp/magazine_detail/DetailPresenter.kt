/*
 * Declares what the article detail presenter accepts. The six MTP methods take results from
 * DetailModelImp callbacks, where null means the request failed or had no body. The remaining
 * methods carry no server result.
 */
package com.zenbelix.mvp.magazine_detail

import android.content.Intent
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.comments.AddCommentModel
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.NewsIdModel
import com.zenbelix.data.model.news.SourceModel

interface DetailPresenter {
    fun onCreate(intent: Intent?)
    fun getNewsBodyMTP(newsBody: NewsBodyModel?)
    fun getCommentsMTP(commentList: ArrayList<CommentsModel>?)
    /**
     * isReply comes back exactly as it was passed to addComment.
     */
    fun addCommentMTP(addCommentModel: AddCommentModel?, isReply : Boolean)
    fun getNextNewsIdsMTP(idList: ArrayList<NewsIdModel>?)
    fun getSourceMTP(sourceList: ArrayList<SourceModel>?, sourceId: String)
    fun getMothersMTP(motherList: ArrayList<MotherModelItem>?)
    fun getCommentsPTM(pageType: Int)
    fun addCommentPTM(name: String, msg: String, commentId: String?, isReply : Boolean)
    fun getNextNews()
    fun getPreviousNews()
    fun onStarClicked()
}
