/*
 * Drives a news detail screen. It resolves a record id from the launching intent and asks the
 * model for that article's body. Each model callback (the MTP methods) pushes its result to the
 * view and starts the next requests for comments, source, mothers and star state. Previous and
 * next walk a list of ids by index, and reaching the last id fetches more ids. Comment paging
 * lives in commentsPage, which each newly opened article resets to 1.
 */
package com.zenbelix.mvp.magazine_detail

import android.content.Context
import android.content.Intent
import com.zenbelix.adapter.comment.CommentsAdapter
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.comments.AddCommentModel
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.NewsIdModel
import com.zenbelix.data.model.news.SourceModel
import com.zenbelix.tools.Setting
import kotlin.concurrent.thread

class DetailPresenterImp (private val mContext: Context, val view: DetailView, val model: DetailModel) : DetailPresenter {

    /**
     * Set only by a successful body callback; onStarClicked checks isInitialized before using it.
     */
    private lateinit var newsBody: NewsBodyModel
    private var recordId: String? = null
    /**
     * Ids available for previous/next navigation; idPosition indexes the one currently shown.
     */
    private var idList = ArrayList<String>()
    private var idPosition = 0
    /**
     * Comment page last requested; while it is 1, the next comments callback builds a fresh
     * adapter instead of appending.
     */
    private var commentsPage = 1

    // next news
    private var newsPageUrl = ""
    /**
     * Page number parsed from newsPageUrl and written back into it by createNextPageUrl.
     */
    private var newsPage = 1

    override fun onCreate(intent: Intent?) {
        intent ?: return

        // The id comes from the ID extra, else the NOT_ID extra, else the third path segment of
        // the intent data URI (for /a/b/123 that is 123); with none of these the screen loads
        // nothing.
        recordId = when {
            intent.extras?.containsKey("ID") == true -> intent.extras!!.getString("ID")
            intent.extras?.containsKey("NOT_ID") == true -> {
                // The notification-off dialog is shown only the first time, guarded by a flag kept
                // in Setting.
                if (!Setting.isNotifOffShowed()) {
                    Setting.setNotifOffShowed()
                    view.showNotifOffDialog()
                }
                intent.extras!!.getString("NOT_ID")
            }
            intent.data?.pathSegments != null && intent.data!!.pathSegments.size > 2 -> intent.data!!.pathSegments[2]
            else -> return
        }

        model.getNewsBody(this, Setting.getNewsBodyUrl(recordId!!))
    }

    override fun onStarClicked() {
        if (!this::newsBody.isInitialized) return

        // Toggles favorite state; membership is checked by recordId, while the entry is stored and
        // removed using the loaded body's id, title and date.
        if (Setting.containsInFavs(recordId!!)) {
            view.onUnStared()
            Setting.removeFromFavs(newsBody.record_id!!, newsBody.title!!, newsBody.pdate!!)

        } else {
            view.onStared()
            view.showSnackbar()
            Setting.putInFavs(newsBody.record_id!!, newsBody.title!!, newsBody.pdate!!)
        }
    }

    /**
     * Advances the trailing page number of newsPageUrl by one. For list?page=3 the text after the
     * last = gives 3, and page=3 becomes page=4; for news/list/2 the text after the last slash, 2,
     * is replaced by 3. A non-numeric tail throws before any assignment, so the URL and newsPage
     * stay unchanged.
     */
    private fun createNextPageUrl() {
        try {
            if (newsPageUrl.contains("page=")) {
                newsPage = newsPageUrl.split("=").last().toInt()
                newsPageUrl = newsPageUrl.replace("page=$newsPage", "page=${++newsPage}")

            } else if (newsPageUrl.contains("/")) {
                newsPage = newsPageUrl.split("/").last().toInt()
                newsPageUrl = StringBuilder(newsPageUrl).replace(newsPageUrl.lastIndexOf('/') + 1, newsPageUrl.length, "${++newsPage}").toString()
            }

        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    override fun getNewsBodyMTP(newsBody: NewsBodyModel?) {

        if (newsBody != null) {
            this.newsBody = newsBody
            view.setupWebView(newsBody)

            // Marks the article as seen, then asks for comments page 1, the mothers list and, when
            // needed, the source.
            Setting.putToSeenList(newsBody.record_id!!)

            model.getComments(this, Setting.getCommentsUrl(recordId!!, 1))
            model.getMothers(this)

            // A source of 0 hides the source area; a null source leaves it as it is.
            if (newsBody.source != null) {
                if (newsBody.source == "0") {
                    view.hideSource()
                } else {
                    model.getSource(this, newsBody.source!!)
                }
            }

            // is magazines stared
            if (Setting.containsInFavs(newsBody.record_id!!)) {
                view.onStared()
            } else {
                view.onUnStared()
            }

        } else {
            view.onFailure()
        }
    }

    override fun getSourceMTP(sourceList: ArrayList<SourceModel>?, sourceId: String) {
        sourceList ?: return

        // The lookup runs off the calling thread; if no source has a matching record_id, the view
        // is not called.
        thread {

            val position = sourceList.indexOfFirst {
                it.record_id == sourceId
            }

            if (position >= 0 && sourceList.size > position) {
                view.onSourceGetted(sourceList[position])
            }

        }
    }

    override fun getPreviousNews() {
        if (idPosition > 0) {
            view.setLoadingsVisible()
            // Reset so the comments callback for the new article builds a new adapter.
            commentsPage = 1
            // The also block moves recordId to the new index before the request is made, so later
            // comment calls target this article.
            model.getNewsBody(this, Setting.getNewsBodyUrl(idList[--idPosition]).also { recordId = idList[idPosition] })
        }
    }

    override fun getNextNews() {
        if (idPosition < idList.size - 1) {
            view.setLoadingsVisible()
            commentsPage = 1
            model.getNewsBody(this, Setting.getNewsBodyUrl(idList[++idPosition]).also { recordId = idList[idPosition] })
        } else if (idPosition == idList.size - 1) {
            createNextPageUrl()
            model.getNextNewsIds(this, newsPageUrl)
        }
    }

    override fun getNextNewsIdsMTP(idList: ArrayList<NewsIdModel>?) {

        if (idList != null) {
            idList.forEach {
                this.idList.add(it.record_id!!)
            }

            // Ids are appended first; an empty page loads nothing, otherwise the first newly
            // appended id, just after the current one, is opened.
            if (idList.isEmpty()) return

            view.setLoadingsVisible()
            commentsPage = 1
            model.getNewsBody(this, Setting.getNewsBodyUrl(this.idList[++idPosition]).also { recordId = this.idList[idPosition] })
        }
    }

    // =====================================COMMENTS==========================================
    override fun getCommentsMTP(commentList: ArrayList<CommentsModel>?) {

        if (commentList != null) {
            if (!commentList.isEmpty()) {

                // The first page replaces the list with a new adapter bound to the current record;
                // later pages append.
                if (commentsPage == 1) {
                    view.setupCommentList(CommentsAdapter(mContext, this, commentList, recordId!!, false))

                } else {
                    view.updateCommentList(commentList)
                }

            } else {
                // Reported for an empty page at any page number.
                view.commentsIsEmpty()
            }

        } else {
            view.onGetCommentsFailed()
        }
    }

    override fun getCommentsPTM(pageType: Int) {
        // Any other pageType keeps the current page and requests it again.
        when (pageType) {
            Setting.lazyLoad_firstPage -> commentsPage = 1
            Setting.lazyLoad_nextPage -> commentsPage++
        }

        model.getComments(this, Setting.getCommentsUrl(recordId!!, commentsPage))
    }

    override fun addCommentPTM(name: String, msg: String, commentId: String?, isReply: Boolean) {
        // isReply is carried through the model so that addCommentMTP can tell the view which kind
        // of send finished.
        model.addComment(this, Setting.getAddCommentUrl(recordId!!), name, msg, commentId, isReply)
    }

    override fun addCommentMTP(addCommentModel: AddCommentModel?, isReply: Boolean) {

        if (addCommentModel != null) {
            view.sendCommentSuccessful(isReply)
        } else {
            view.sendCommentFailed()
        }
    }

    // =============================MOTHER================================
    override fun getMothersMTP(motherList: ArrayList<MotherModelItem>?) {
        view.onGetMothers(motherList)
    }

}
