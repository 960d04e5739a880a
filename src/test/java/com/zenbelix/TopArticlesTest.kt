/*
 * Opens TopArticlesActivity with no extras and checks its list: six rows from the server, narrowed
 * by the search text and restored when it is cleared, a row tap opening an article, and the retry
 * icon after a failed load. Failures come from adding the path to StubServer's dropping or failing
 * collections, which are cleared before the retry tap.
 */
package com.zenbelix

import android.view.View
import com.zenbelix.mvp.TopArticlesActivity
import com.zenbelix.stub.StubServer
import kotlinx.android.synthetic.main.activity_top_articles.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** J09: the top articles screen, as the Tools tab's entry opens it (an intent with no extras). */
class TopArticlesTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(TopArticlesActivity::class.java).setup().get()

    private fun TopArticlesActivity.rows(): List<View> {
        val rv = rv_topArticles
        // Waiting until no layout is pending makes the rows reflect the latest filter.
        waitUntil("rows") { rv.childCount > 0 && !rv.isLayoutRequested }
        return (0 until rv.childCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun listsTopArticlesNarrowsByTitleAndOpensOne() {
        val a = open()
        waitUntil("list") { a.rv_topArticles.adapter?.itemCount == 6 }
        a.et_topArticles_search.setText("بارداری")
        assertEquals(listOf("خواب راحت در ماه‌های آخر بارداری", "علائم سه ماهه اول بارداری"), a.rows().flatMap { texts(it) })
        a.et_topArticles_search.setText("")
        // Clearing the search brings all six items back.
        assertEquals(6, a.rv_topArticles.adapter!!.itemCount)
        a.rows()[0].performClick()
        assertEquals("202", nextStarted(a).getStringExtra("ID"))
    }

    @Test
    fun failedLoadShowsRetryAndATapLoadsAgain() {
        // A dropped connection, then an error status.
        for (fail in listOf(StubServer.dropping, StubServer.failing)) {
            fail += "/top"
            val a = open()
            waitUntil("retry icon") { a.iiv_loading_refresh.isShown }
            // Gives the loading animation time to hide after the retry icon shows.
            idle(400)
            assertEquals(View.GONE, a.anim_loading.visibility)
            fail.clear()
            a.iiv_loading_refresh.performClick()
            waitUntil("list") { a.rv_topArticles.adapter?.itemCount == 6 }
            idle(400)
            assertEquals(View.GONE, a.cl_loading.visibility)
            assertEquals(View.GONE, a.iiv_loading_refresh.visibility)
        }
    }
}
