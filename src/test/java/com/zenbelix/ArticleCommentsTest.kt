/*
 * Robolectric tests of the comment section on the article screen. They read pages of comments with
 * their replies, retry a failed first page, and post comments and replies through the comment
 * dialog. Posts go to StubServer, and a fresh open of the same article must return them, so each
 * test checks both the dialog's behaviour and what a later read shows.
 */
package com.zenbelix

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.adapter.comment.CommentsAdapter
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_magazine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The article's comments (issue 13): J26 read, J27 post, J28 reply. */
class ArticleCommentsTest : AppTestBase() {
    /**
     * Toast text expected after any successful post, whether a comment or a reply.
     */
    private val sent = "نظر شما با موفقیت ارسال شد و پس از تایید مدیریت نمایش داده خواهد شد."

    /**
     * Unless rows is false, waits until the comment list has more than one child, so the first
     * page is bound; the failed-load test passes false because that wait would never end.
     */
    private fun open(id: String, rows: Boolean = true) = Robolectric.buildActivity(MagazineDetailActivity::class.java,
        Intent(app, MagazineDetailActivity::class.java).putExtra("ID", id)).setup().get()
        .also { a -> if (rows) waitUntil("comment rows") { a.rv_detail_comments.childCount > 1 } }

    private fun comments(a: MagazineDetailActivity) = a.rv_detail_comments.adapter as CommentsAdapter

    /**
     * Fills the message field of an open comment dialog and taps send, leaving the name field as
     * it is.
     */
    private fun send(d: Dialog, msg: String) {
        d.findViewById<EditText>(R.id.et_comment_dialog_msg).setText(msg)
        d.findViewById<TextView>(R.id.tv_comment_dialog_send).performClick()
    }

    private fun toastShown(text: String) = waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun commentsShowWithRepliesAndLoadMoreFetchesNextPage() {
        val a = open("101")
        val shown = texts(a.rv_detail_comments)
        listOf("آزاده", "بدون نام", "پاسخ (1)", "مطلب ۱۱۲ را ببینید.").forEach { assertTrue(it, shown.contains(it)) }
        // The first page holds ten comments; the load-more footer is not part of list.
        assertEquals(10, comments(a).list.size)
        // slow holds back the page-2 reply, so the tap returns before it arrives and the following
        // waits watch it land.
        StubServer.slow += "/comments"
        a.rv_detail_comments.findViewById<TextView>(R.id.tv_loading_loadMore).performClick()
        waitUntil("page 2") { comments(a).list.size == 11 }
        // Page 2 adds a single comment, the eleventh, whose replies arrive in order with ids 2 and
        // 3.
        assertEquals(listOf("2", "3"), comments(a).list[10].childs!!.map { it.comment_id })
        waitUntil("its row") { texts(a.rv_detail_comments).contains("پاسخ (2)") }
        waitUntil("footer spinner gone") { !a.rv_detail_comments.findViewById<View>(R.id.anim_loading_loadMore).isShown }
    }

    @Test
    fun reboundCommentRowShowsOnlyItsOwnReplyCountAndReplies() {
        val a = open("101")
        val list = comments(a).list
        val row = recycled(a.rv_detail_comments, CommentsAdapter.Types.DEFAULT.type)
        val withReplies = list.indexOfFirst { it.childs?.size == 1 }
        row(withReplies)
        val reply = row(withReplies).findViewById<TextView>(R.id.tv_itemComment_reply)
        assertEquals("پاسخ (1)", reply.text.toString())
        // This binding reuses the same row view, so reply, taken from the earlier binding, must
        // now show the bare label, and the replies list must carry no adapter left over from the
        // comment with a reply.
        val replies = row(list.indexOfFirst { it.childs.isNullOrEmpty() }).findViewById<RecyclerView>(R.id.rv_itemComment_replies)
        assertEquals("پاسخ", reply.text.toString())
        assertNull(replies.adapter)
    }

    @Test
    fun failedFirstPageShowsReloadAndTapLoads() {
        // failing answers the comments request with an error status, so the first page never
        // loads, and open is called with rows false.
        StubServer.failing += "/comments"
        val a = open("101", rows = false)
        waitUntil("reload icon") { a.iiv_detail_reload_comments.isShown }
        StubServer.failing.clear()
        a.iiv_detail_reload_comments.performClick()
        waitUntil("comments") { a.rv_detail_comments.adapter != null && comments(a).list.size == 10 }
    }

    @Test
    fun postedCommentNeedsTextKeepsNameAndComesBackOnNextRead() {
        val a = open("103")
        a.tv_detail_send_comment.performClick()
        val d = ShadowDialog.getLatestDialog()
        // An empty message is refused with a toast before any request is made.
        send(d, "")
        assertEquals("لطفا متن نظرتان را وارد کنید", ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.et_comment_dialog_name).setText("نرگس")
        // Saving stores the name in Setting; the last lines check that a later dialog shows it
        // again.
        d.findViewById<TextView>(R.id.tv_comment_dialog_save).performClick()
        // A server failure re-enables send with a message.
        StubServer.failing += "/comments"
        send(d, "بالش را از کجا بخرم؟")
        toastShown("امکان ارتباط با سرور وجود ندارد.")
        assertTrue(d.findViewById<TextView>(R.id.tv_comment_dialog_send).isEnabled)
        StubServer.failing.clear()
        send(d, "بالش را از کجا بخرم؟")
        toastShown(sent)
        // A successful post closes the dialog.
        assertFalse(d.isShowing)
        assertEquals("نرگس", Setting.getUserName())

        // The next read of article 103 lists the new comment first, under the saved name.
        val again = open("103")
        val first = comments(again).list[0]
        assertEquals("نرگس" to "بالش را از کجا بخرم؟", first.comment_name to first.comment_message)
        again.tv_detail_send_comment.performClick()
        assertEquals("نرگس", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_comment_dialog_name).text.toString())
    }

    @Test
    fun replyLinkSendsReplyWithThatCommentsId() {
        val a = open("101")
        // Rows are newest first: position 8 is comment 5.
        a.rv_detail_comments.findViewHolderForAdapterPosition(8)!!.itemView
            .findViewById<TextView>(R.id.tv_itemComment_reply).performClick()
        // The reply link opens the adapter's own dialog, which is tied to the tapped comment.
        val d = comments(a).dialogComment
        send(d, "کدام مطلب؟")
        toastShown(sent)
        assertFalse(d.isShowing)
        // A fresh open reads StubServer again; position 8 is still comment 5, and the new reply is
        // the last of its children.
        val replies = comments(open("101")).list[8].childs!!
        assertEquals("5" to "کدام مطلب؟", comments(a).list[8].comment_id to replies.last().comment_message)
    }
}
