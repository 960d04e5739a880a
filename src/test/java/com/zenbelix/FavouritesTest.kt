/*
 * Checks the favourites screen's two tabs, saved articles and saved clinics. Favourites are
 * written into Setting either directly or through the real hearts on article list rows and clinic
 * profiles; then FavsActivity is opened and its rows are read. open chooses the tab through the
 * CLINIC_FAV extra and stores the activity in the activity field, which the later nextStarted
 * calls use, so open must run before any row is tapped. Rows are compared with what was saved,
 * including save orders that follow neither id, title nor date. Removal by a row's heart is
 * checked against the adapter, the no-item label and every one of Setting's parallel lists.
 */
package com.zenbelix

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zenbelix.adapter.NewsAdapter
import com.zenbelix.clinic.detail.FreeProfileActivity
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.Serializable

/** J36, J37: the saved articles and saved clinics tabs of FavsActivity. */
class FavouritesTest : AppTestBase() {
    /**
     * Set by open. A test that calls open twice keeps only the second activity.
     */
    private lateinit var activity: FavsActivity

    /** Opens FavsActivity as its callers do and returns the shown tab's list and no-item label. */
    private fun open(clinic: Boolean): Pair<RecyclerView, View> {
        val i = Intent(app, FavsActivity::class.java)
        // The extra is added only for the clinic tab; the articles tab is reached without any
        // extra.
        if (clinic) i.putExtra("CLINIC_FAV", true)
        activity = Robolectric.buildActivity(FavsActivity::class.java, i).setup().get()
        idle()
        val vp = activity.findViewById<ViewPager>(R.id.vp_favs)
        // The clinic tab is page 0 and the articles tab is page 1, so the extra alone decides
        // which page the screen starts on.
        assertEquals(if (clinic) 0 else 1, vp.currentItem)
        // The page's view is taken from the adapter's fragment, so that page must already be
        // created when this runs.
        val page = (vp.adapter as com.zenbelix.adapter.MainViewPagerAdapter).getItem(vp.currentItem).requireView()
        return page.findViewById<RecyclerView>(R.id.rv_favs) to page.findViewById(R.id.tv_favs_noItem)
    }

    /**
     * Fails with a null error unless the position is bound, so it only works for rows already laid
     * out.
     */
    private fun row(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView

    /** Stored as a list row's heart stores it. */
    private fun saveArticle(id: String, title: String, date: String = "20240312093000") =
        Setting.putInFavs(NewsItemModel(id, title, date, null, null, null))

    @Test
    fun magazineTabListsSavedArticleWithDateAndSharesAndOpensIt() {
        // The title is saved with a slash, and the row is expected to show it without one. The
        // share text drops it as well.
        saveArticle("101", "خواب/ نوزاد")
        val (rv, noItem) = open(false)
        assertEquals(listOf("خواب نوزاد", "2024/03/12 - 09:30"), texts(row(rv, 0)))
        assertEquals(View.GONE, noItem.visibility)

        row(rv, 0).findViewById<View>(R.id.iv_item_news_share).performClick()
        val chooser = nextStarted(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped text is a header, the title, a blank line, then the article link ending in
        // the saved id.
        assertEquals("نی‌نی‌بان : \nخواب نوزاد\n\nhttps://www.magazine-site.example/fa/news/101",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        row(rv, 0).performClick()
        val open = nextStarted(activity)
        assertEquals(MagazineDetailActivity::class.java.name, open.component!!.className)
        // Articles are opened by a string ID extra, unlike clinics, which use an int.
        assertEquals("101", open.getStringExtra("ID"))
    }

    @Test
    fun articlesSavedFromListRowsShowTheirOwnTitleAndDateAndOpenThemselves() {
        // The first magazine category in the stub data, parsed as the list screen receives it.
        val cat = Gson().fromJson(StubServer.data["magazine"].asJsonArray[0], IrCatsMainModel::class.java)
        val news = Robolectric.buildActivity(MagazineListActivity::class.java, Intent(app, MagazineListActivity::class.java)
            .putExtra("CAT_MODEL", cat)).setup().get().findViewById<RecyclerView>(R.id.rv_main_news)
        waitUntil("list") { (news.adapter as NewsAdapter?)?.list?.size == 10 }
        // 105, 101 and 107 (rows 6, 2, 8): an order that neither their ids, titles nor dates follow.
        for (pos in listOf(6, 2, 8)) {
            // Scrolling inside the wait repeats until the row is bound, so positions below the
            // first screen can be reached.
            waitUntil("row") { news.scrollToPosition(pos); news.findViewHolderForAdapterPosition(pos) != null }
            row(news, pos).findViewById<View>(R.id.iv_item_news_fav).performClick()
        }
        val (rv, _) = open(false)
        // Rows are expected in the order the hearts were tapped. Each row shows the title and date
        // it had on the list, not those of another saved article.
        assertEquals(listOf(listOf("کنترل فشار خون در بارداری", "2024/03/08 - 15:00"),
            listOf("علائم سه ماهه اول بارداری", "2024/03/12 - 09:30"), listOf("آمادگی برای زایمان طبیعی", "2024/03/06 - 10:00")),
            (0..2).map { texts(row(rv, it)) })
        for ((i, id) in listOf("105", "101", "107").withIndex()) {
            // Each tap must open the article saved at that row, so ids stay paired with their
            // titles.
            row(rv, i).performClick()
            assertEquals(id, nextStarted(activity).getStringExtra("ID"))
        }
    }

    @Test
    fun heartRemovesArticleAndLastRemovalShowsNoItem() {
        saveArticle("101", "یک")
        saveArticle("102", "دو", "20240311180000")
        val (rv, noItem) = open(false)
        // The first heart removes one article. The other must still show, and the no-item label
        // stays hidden until the last removal.
        row(rv, 0).findViewById<View>(R.id.iv_item_news_fav).performClick()
        idle()
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(1, Setting.getFavIdList().size)
        assertEquals(View.GONE, noItem.visibility)
        row(rv, 0).findViewById<View>(R.id.iv_item_news_fav).performClick()
        idle()
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, noItem.visibility)
        // After the last removal, the id, title and date lists must all be empty, not just the
        // adapter.
        assertTrue(Setting.getFavIdList().isEmpty() && Setting.getFavTitleList().isEmpty() && Setting.getFavDateList().isEmpty())
    }

    @Test
    fun articlesWhoseTitlesCollideAreAllCleared() {
        saveArticle("101", "یک")
        // Both articles are saved under the same title.
        saveArticle("102", "یک", "20240311180000")
        val (rv, _) = open(false)
        // When the tab opens with the colliding titles, it shows no rows and the stored id and
        // date lists are emptied.
        assertEquals(0, rv.adapter!!.itemCount)
        assertTrue(Setting.getFavIdList().isEmpty() && Setting.getFavDateList().isEmpty())
    }

    @Test
    fun noFavouritesShowNoItemOnBothTabs() {
        // The two opens are independent; the activity field ends up holding the clinic tab.
        assertEquals(View.VISIBLE, open(false).second.visibility)
        assertEquals(View.VISIBLE, open(true).second.visibility)
    }

    @Test
    fun clinicTabListsSavedClinicWithCategoryOpensSpecialProfileAndHeartRemovesIt() {
        // The arguments are the id, title, category name and kind tag; "y" plus the id marks a
        // special clinic.
        Setting.putInClinicFavs(1, "کلینیک آوا", "زنان و زایمان", "y1")
        val (rv, noItem) = open(true)
        assertEquals(listOf("کلینیک آوا", "زنان و زایمان"), texts(row(rv, 0)))

        row(rv, 0).performClick()
        val open = nextStarted(activity)
        assertEquals(SpecialProfileActivity::class.java.name, open.component!!.className)
        // Clinics are opened by an int ID, so getIntExtra with default 0 tells a missing extra
        // apart from the id.
        assertEquals(1, open.getIntExtra("ID", 0))

        row(rv, 0).findViewById<View>(R.id.iv_listItem_fav).performClick()
        idle()
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, noItem.visibility)
        // Removal must clear all four clinic lists together.
        assertTrue(Setting.getClinicFavIdList().isEmpty() && Setting.getClinicFavCatNameList().isEmpty()
            && Setting.getClinicFavTitleList().isEmpty() && Setting.getClinicFavIsSpecialList().isEmpty())
    }

    /** Taps the heart of the clinic's profile. */
    private fun <T : Activity> saveFromProfile(cls: Class<T>, id: Int): Pair<String, Int> {
        // Like the profile tests, the id goes in through the Serializable overload.
        val a = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("ID", id as Serializable)).setup().get()
        waitUntil("profile") { a.findViewById<View>(R.id.cl_loading).visibility == View.GONE }
        a.findViewById<View>(R.id.ic_bookmark).performClick()
        // The class name paired with the id is later compared with the started intent's component
        // and ID extra.
        return cls.name to id
    }

    @Test
    fun clinicsSavedFromProfilesShowTheirOwnTitleAndCategoryAndOpenTheirOwnKindOfProfile() {
        // An order that neither their ids, titles, categories nor kinds follow.
        val saved = listOf(saveFromProfile(SpecialProfileActivity::class.java, 1),
            saveFromProfile(FreeProfileActivity::class.java, 5), saveFromProfile(FreeProfileActivity::class.java, 4))
        val (rv, _) = open(true)
        // Titles and categories are the ones each profile loaded from the stub, so every row must
        // keep its own clinic's data.
        assertEquals(listOf(listOf("مطب دکتر نمونه یک", "متخصص زنان و زایمان"), listOf("آزمایشگاه نمونه", "آزمایشگاه"),
            listOf("مطب دکتر نمونه دو", "متخصص زنان و زایمان")), (0..2).map { texts(row(rv, it)) })
        for ((i, profile) in saved.withIndex()) {
            row(rv, i).performClick()
            val open = nextStarted(activity)
            assertEquals(profile, open.component!!.className to open.getIntExtra("ID", 0))
        }
    }

    @Test
    fun savedFreeClinicOpensFreeProfile() {
        // Tag "n4" marks id 4 as free, so the tap must open FreeProfileActivity.
        Setting.putInClinicFavs(4, "مطب دکتر", "دندانپزشکی", "n4")
        val (rv, _) = open(true)
        row(rv, 0).performClick()
        val open = nextStarted(activity)
        assertEquals(FreeProfileActivity::class.java.name, open.component!!.className)
        assertEquals(4, open.getIntExtra("ID", 0))
    }
}
