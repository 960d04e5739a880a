/*
 * Robolectric tests of the comment and question strips on a special clinic's profile and of the
 * dialogs their more rows open. A strip shows up to five cards and then a more row, and a dialog
 * lists eight posts a page under a load-more footer, so addPosts decides whether a more row and a
 * second page exist. Failure paths toggle StubServer's dropping and failing sets around each step.
 * New posts are checked both in StubServer's data and on a freshly opened profile.
 */
package com.zenbelix

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zenbelix.clinic.adapter.detail.ClinicCommentsAdapter
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.c_activity_detail_special.*
import kotlinx.android.synthetic.main.c_dialog_send_comment.*
import kotlinx.android.synthetic.main.c_dialog_send_question.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable

/** J60-J63: a special clinic's comments and questions, strips and dialogs, read and posted through the stand-in. */
class ClinicCommentsTest : AppTestBase() {

    private fun profile(): SpecialProfileActivity {
        // The ID extra is put as a Serializable Int, the same type the clinic list tests read back
        // from a row's intent.
        val a = Robolectric.buildActivity(SpecialProfileActivity::class.java,
            Intent(app, SpecialProfileActivity::class.java).putExtra("ID", 1 as Serializable)).setup().get()
        // Both strips have loaded once their spinners are gone; idle(100) then lets pending work
        // run before rows are read.
        waitUntil("strips") { a.anim_detail_loadingComments.visibility == View.GONE && a.anim_detail_loadingQuestions.visibility == View.GONE }
        idle(100)
        return a
    }

    /** n older posts of clinic 1, so that a strip gets its "more" row and a dialog (8 a page) a second page. */
    private fun addPosts(key: String, n: Int) = repeat(n) {
        // The day is it + 1 in a single-digit slot, so n above 9 would give a malformed date; ids
        // start at 100.
        StubServer.data[key].asJsonArray.add(JsonParser.parseString(
            """{"ad":1,"id":"${100 + it}","date":"2024/01/0${it + 1}","userName":"u$it","message":"m$it","children":[]}"""))
    }

    /** The row at pos, scrolled to twice: rows grow once bound (the adapter posts their lines and replies). */
    private fun row(rv: RecyclerView, pos: Int): View {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and !!
        // then throws.
        repeat(2) { rv.scrollToPosition(pos); idle(100) }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Gives -1 while no adapter is set, so a wait for a count cannot pass early.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: -1

    /** Taps the strip's "more" row (after five cards) and returns the dialog it opens. */
    private fun more(strip: RecyclerView): Dialog {
        // Five cards plus the more row make six items; with fewer posts there is no more row and
        // this fails.
        assertEquals(6, count(strip))
        row(strip, 5).performClick()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    /**
     * The last item is always the footer, which holds the load-more label.
     */
    private fun loadMore(rv: RecyclerView) = row(rv, count(rv) - 1).findViewById<View>(R.id.tv_loading_loadMore)

    private fun toastIs(text: String) = waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun commentStripShowsFirstCommentsAndMoreOpensDialogThatPagesOn() {
        // Eight added comments push clinic 1 past one dialog page of eight.
        addPosts("clinicComments", 8)
        val a = profile()
        assertEquals(listOf("مریم", "2024/03/10", "برخورد بسیار خوب.", "مطب دکتر نمونه یک", "2024/03/11", "سپاس از شما."),
            texts(row(a.rv_detail_comments, 0)))
        val rv = more(a.rv_detail_comments).findViewById<RecyclerView>(R.id.rv_comments)
        // Page 1 counts nine: eight comments plus the footer.
        waitUntil("page 1") { count(rv) == 9 }
        assertEquals("بدون نام", texts(row(rv, 1))[0])
        StubServer.slow += "/service/comments"
        loadMore(rv).performClick()
        // Eleven after page 2: ten comments plus the footer, so clinic 1 has two comments of its
        // own besides the eight added.
        waitUntil("page 2") { count(rv) == 11 }
        // Rows are newest first, so page 2 holds u1 and then u0, and position 9 is u0.
        assertEquals(listOf("u0", "2024/01/01", "m0"), texts(row(rv, 9)))
        val spinner = { row(rv, count(rv) - 1).findViewById<View>(R.id.anim_loading) }
        waitUntil("spinner gone") { !spinner().isShown }
        loadMore(rv).performClick()
        // A further tap finds nothing more; the adapter marks itself ended and neither the spinner
        // nor load-more shows.
        waitUntil("end") { (rv.adapter as ClinicCommentsAdapter).isEnded && !spinner().isShown && !loadMore(rv).isShown }
    }

    /** A strip, first dialog page or next dialog page that fails ([fail]: dropped, or an error status) each offers a retry that loads it. */
    private fun retries(key: String, path: String, strip: Int, stripRetry: Int, list: Int, listRetry: Int,
                        fail: MutableSet<String> = StubServer.dropping) {
        // Eight added posts give the strip its more row and the dialog a second page.
        addPosts(key, 8)
        fail += path
        val a = profile()
        val s = a.findViewById<RecyclerView>(strip)
        // The strip's request failed during setup, so its retry icon is visible without waiting.
        assertEquals(View.VISIBLE, a.findViewById<View>(stripRetry).visibility)
        fail.clear()
        a.findViewById<View>(stripRetry).performClick()
        // Six items: five cards and the more row.
        waitUntil("strip") { count(s) == 6 }
        fail += path
        val d = more(s)
        val retry = d.findViewById<View>(listRetry)
        waitUntil("dialog retry") { retry.visibility == View.VISIBLE }
        fail.clear()
        retry.performClick()
        val rv = d.findViewById<RecyclerView>(list)
        waitUntil("page 1") { count(rv) == 9 }
        fail += path
        loadMore(rv).performClick()
        // A failed next page puts its retry in the footer, flagged by getCommentsFail on the
        // adapter, which the question list uses too.
        waitUntil("footer retry") { (rv.adapter as ClinicCommentsAdapter).getCommentsFail }
        fail.clear()
        // The same footer label retries once the failure set is cleared.
        loadMore(rv).performClick()
        waitUntil("page 2") { count(rv) == 11 }
    }

    @Test
    fun failedCommentLoadsShowTheirRetry() = retries("clinicComments", "/service/comments",
        R.id.rv_detail_comments, R.id.iv_detail_retryComments, R.id.rv_comments, R.id.iv_retryComments)

    @Test
    fun failedQuestionLoadsShowTheirRetry() = retries("clinicQuestions", "/service/questions-list",
        R.id.rv_detail_questions, R.id.iv_detail_retryQuestions, R.id.rv_questions, R.id.iv_retryquestions)

    /**
     * Same steps with failing: an error status must take the same retry paths as a dropped
     * connection.
     */
    @Test
    fun commentLoadsAnsweredWithErrorStatusShowTheirRetry() = retries("clinicComments", "/service/comments",
        R.id.rv_detail_comments, R.id.iv_detail_retryComments, R.id.rv_comments, R.id.iv_retryComments, StubServer.failing)

    @Test
    fun questionLoadsAnsweredWithErrorStatusShowTheirRetry() = retries("clinicQuestions", "/service/questions-list",
        R.id.rv_detail_questions, R.id.iv_detail_retryQuestions, R.id.rv_questions, R.id.iv_retryquestions, StubServer.failing)

    @Test
    fun postedCommentWithRatingIsStoredAndShowsOnNextRead() {
        Setting.setUserName("نیلوفر")
        profile().tv_detail_sendComment.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("نیلوفر", d.et_comment_dialog_name.text.toString())
        // The rating is sent as the rate field, stored as the string 4.
        d.rb_comment.rating = 4f
        d.et_comment_dialog_msg.setText("خیلی خوب بود")
        d.tv_comment_dialog_send.performClick()
        toastIs("نظر شما ثبت شد.")
        assertFalse(d.isShowing)
        assertEquals("4", StubServer.data["clinicComments"].asJsonArray.last().asJsonObject["rate"].asString)
        // Index 1 is skipped, leaving the name and message of the newest comment.
        assertEquals(listOf("نیلوفر", "خیلی خوب بود"), texts(row(profile().rv_detail_comments, 0)).filterIndexed { i, _ -> i != 1 })
    }

    @Test
    fun questionStripAndDialogShowQuestionsWithAnswers() {
        addPosts("clinicQuestions", 4)
        val a = profile()
        assertEquals(listOf("سارا", "2024/03/09", "آیا روز جمعه باز هستید؟", "پاسخ: مطب دکتر نمونه یک", "2024/03/09",
            "خیر، جمعه‌ها تعطیل است."), texts(row(a.rv_detail_questions, 0)))
        // The second question has no answer, so its no-answer label is visible.
        assertEquals(View.VISIBLE, row(a.rv_detail_questions, 1).findViewById<View>(R.id.tv_noPasokh).visibility)
        val rv = more(a.rv_detail_questions).findViewById<RecyclerView>(R.id.rv_questions)
        // Seven items: two questions of clinic 1 plus the four added, and the footer.
        waitUntil("questions") { count(rv) == 7 }
        assertTrue("پاسخ: مطب دکتر نمونه یک" in texts(row(rv, 0)))
        // An unanswered question shows the bare answer heading and the no-answer text instead of a
        // responder and date.
        assertEquals(listOf("نگار", "2024/03/07", "هزینه سونوگرافی چقدر است؟", "پاسخ:", "هنوز پاسخی داده نشده است"), texts(row(rv, 1)))
    }

    @Test
    fun askedQuestionIsStoredAndShowsOnNextRead() {
        profile().tv_detail_sendQuestion.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.et_question_dialog_name.setText("رضا")
        d.et_question_dialog_phone.setText("09120000200")
        d.et_question_dialog_msg.setText("پارکینگ دارید؟")
        d.tv_question_dialog_send.performClick()
        toastIs("پرسش شما ثبت شد.")
        assertFalse(d.isShowing)
        // The phone number is stored with the question.
        assertEquals("09120000200", StubServer.data["clinicQuestions"].asJsonArray.last().asJsonObject["phone"].asString)
        val shown = texts(row(profile().rv_detail_questions, 0))
        // Picks name, message and no-answer text, skipping the date and the answer heading.
        assertEquals(listOf("رضا", "پارکینگ دارید؟", "هنوز پاسخی داده نشده است"), listOf(shown[0], shown[2], shown[4]))
    }

    @Test
    fun postsNeedTheirFieldsAndReportNoConnection() {
        val a = profile()
        a.tv_detail_sendComment.performClick()
        val c = ShadowDialog.getLatestDialog()
        c.tv_comment_dialog_send.performClick()
        assertEquals("لطفا متن نظرتان را وارد کنید", ShadowToast.getTextOfLatestToast())
        StubServer.dropping += "/service/post"
        c.et_comment_dialog_msg.setText("نظر")
        c.tv_comment_dialog_send.performClick()
        // Send is disabled while the dropped request is pending and enabled again once it fails.
        assertFalse(c.tv_comment_dialog_send.isEnabled)
        toastIs("امکان ارتباط با سرور وجود ندارد.")
        assertTrue(c.isShowing && c.tv_comment_dialog_send.isEnabled)
        // An error status keeps the dialog open to resend, too.
        StubServer.failing += "/service/post"
        // The toast text repeats, so the record is reset for the next wait to see a new toast.
        ShadowToast.reset()
        c.tv_comment_dialog_send.performClick()
        toastIs("امکان ارتباط با سرور وجود ندارد.")
        assertTrue(c.isShowing && c.tv_comment_dialog_send.isEnabled)
        c.dismiss()
        ShadowToast.reset()
        a.tv_detail_sendQuestion.performClick()
        val q = ShadowDialog.getLatestDialog()
        q.et_question_dialog_name.setText("رضا")
        q.et_question_dialog_msg.setText("پرسش")
        q.tv_question_dialog_send.performClick()
        // The question dialog needs name, phone and message, and phone is still empty here.
        assertEquals("لطفا همه موارد را وارد کنید", ShadowToast.getTextOfLatestToast())
        // A four-digit phone passes the local check; only the connection then fails.
        q.et_question_dialog_phone.setText("0912")
        q.tv_question_dialog_send.performClick()
        toastIs("امکان ارتباط با سرور وجود ندارد.")
        assertTrue(q.isShowing && q.findViewById<TextView>(R.id.tv_question_dialog_send).isEnabled)
        // failing still holds the post path, so the request now gets an error status and the same
        // toast follows.
        StubServer.dropping.clear()
        ShadowToast.reset()
        q.tv_question_dialog_send.performClick()
        toastIs("امکان ارتباط با سرور وجود ندارد.")
        assertTrue(q.isShowing && q.findViewById<TextView>(R.id.tv_question_dialog_send).isEnabled)
    }
}
