/*
 * Checks each bottom tab's page of MainActivity against the served data: the cells listed, the
 * activities their taps start and the extras those carry. start sets config entry 5 before
 * building the activity and waits for the four tab pages; page taps a tab and waits for that
 * fragment's view; cells waits until every adapter item is laid out; opens taps a view and checks
 * the class started. A recycled-holder check is shared by the tools and magazine tests.
 */
package com.zenbelix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.clinic.profile.TopProfileActivity
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.TopArticlesActivity
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.mvp.main.FragmentAdvice
import com.zenbelix.mvp.main.FragmentClinic
import com.zenbelix.mvp.main.FragmentMagazine
import com.zenbelix.mvp.main.FragmentTools
import com.zenbelix.mvp.main.FragmentWeeks
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.mvp.more.IframeActivity
import com.zenbelix.mvp.more.MoreActivity
import com.zenbelix.mvp.more.WeekToWeekActivity
import com.zenbelix.stub.StubServer
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J08, J10-J14: the pages of the four bottom tabs, from a start against the server stand-in. */
class TabPagesTest : AppTestBase() {
    private fun start(advice: Boolean = false): MainActivity {
        // Entry 5 decides the advice mode: with true, tab 2 holds FragmentAdvice and the magazine
        // toolbar shows the week-to-week icon; with false, tab 2 holds FragmentWeeks.
        StubServer.data["config"].asJsonArray[5].asJsonObject.addProperty("value", "$advice")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("tabs") { a.vp_main.adapter?.count == 4 }
        return a
    }

    /** Taps a bottom tab and gives the view of its page once shown. */
    private inline fun <reified F : Fragment> page(a: MainActivity, tab: View): View {
        tab.performClick()
        // Waits for a fragment of type F whose view is shown, since a tap only switches pages
        // through the looper.
        waitUntil("page") { a.supportFragmentManager.fragments.any { it is F && it.view?.isShown == true } }
        // If several F fragments exist, the first is taken; requireView throws if its view is
        // gone.
        return a.supportFragmentManager.fragments.first { it is F }.requireView()
    }

    private fun cells(v: View, id: Int): List<View> {
        val rv = v.findViewById<RecyclerView>(id)
        // Every item must be laid out as a child, so the lists checked must fit on screen.
        waitUntil("cells") { rv.adapter != null && rv.childCount == rv.adapter!!.itemCount }
        // Child i is taken to be at adapter position i, which holds only while the list is
        // unscrolled.
        return (0 until rv.childCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun Activity.opens(v: View, c: Class<*>): Intent {
        v.performClick()
        return nextStarted(this).also { assertEquals(c.name, it.component?.className) }
    }

    /**
     * The CAT_MODEL extra must be present, or the !! fails the test.
     */
    private fun catOf(i: Intent) = i.getParcelableExtra<IrCatsMainModel>("CAT_MODEL")!!.id

    @Test
    fun recycledToolCellsShowNoStaleToolOnFillerNorLoseBackground() {
        // Adds a tool whose fields are all empty, which the app shows as a blank third cell.
        StubServer.data["tools"].asJsonArray.add(com.google.gson.JsonParser.parseString(
            """{"name": "", "icon": "", "isIframe": false, "link": "", "record_id": ""}"""))
        val a = start()
        val v = page<FragmentTools>(a, a.cl_main_tab3)
        assertEquals(3, cells(v, R.id.rv_tools).size)
        blankCellKeepsNothingOfRecycledHolder(a, v.findViewById(R.id.rv_tools), R.id.tv_item_tools, blank = 2, other = 1)
    }

    /** A holder bound at 0, then recycled onto the blank cell, keeps no title or tap; back on [other], it has a background. */
    private fun blankCellKeepsNothingOfRecycledHolder(a: MainActivity, rv: RecyclerView, title: Int, blank: Int, other: Int) {
        // One holder is reused for all binds, as scrolling would recycle it.
        val cell = recycled(rv)
        // Binding position 0 first gives the holder a real title and tap to leave behind.
        cell(0)
        cell(blank).performClick()
        assertEquals("", cell(blank).findViewById<TextView>(title).text.toString())
        assertNull(shadowOf(a).nextStartedActivity)
        // Rebinding onto a real cell must set a background again after the blank bind.
        assertNotNull(cell(other).background)
    }

    @Test
    fun toolsTabShowsStoredToolsWithoutGenderToolAndOpensThem() {
        val a = start()
        val v = page<FragmentTools>(a, a.cl_main_tab3)
        val tools = cells(v, R.id.rv_tools)
        assertEquals(listOf("محاسبه سن بارداری", "جدول رشد کودک"), tools.flatMap { texts(it) })
        // The count label reads 6 from the served data, not from the two cells shown.
        assertEquals("6", v.findViewById<TextView>(R.id.tv_tools_newCount).text.toString())
        // Without advice mode the week-to-week icon stays hidden.
        assertFalse(v.findViewById<View>(R.id.iv_toolbar_weekToWeek).isShown)
        // The first tool is an iframe tool and opens IframeActivity with its URL extra; the second
        // opens an article by ID.
        assertEquals("https://tools.app.example/pregnancy-age", a.opens(tools[0], IframeActivity::class.java).getStringExtra("URL"))
        assertEquals("201", a.opens(tools[1], MagazineDetailActivity::class.java).getStringExtra("ID"))
        a.opens(v.findViewById(R.id.cl_tools_topArticles), TopArticlesActivity::class.java)
    }

    @Test
    fun weeksPageShowsGridsAndOpensArticlesAndPlanningCategory() {
        val a = start()
        val v = page<FragmentWeeks>(a, a.cl_main_tab2)
        val grids = listOf(R.id.rv_weeks, R.id.rv_monthes, R.id.rv_years).map { cells(v, it) }
        // Grids hold 41 weeks, 11 months and 9 years; the last year cell is index 8.
        assertEquals(listOf(41, 11, 9), grids.map { it.size })
        assertEquals(listOf("9\nسال"), texts(grids[2][8]))
        assertFalse(v.findViewById<View>(R.id.iv_weeks_back).isShown)
        // Week cell 0 opens article 43950, and the planning label opens magazine category 1.
        assertEquals("43950", a.opens(grids[0][0], MagazineDetailActivity::class.java).getStringExtra("ID"))
        assertEquals("1", catOf(a.opens(v.findViewById(R.id.tv_weeks_ghasdeBardari), MagazineListActivity::class.java)))
    }

    @Test
    fun weekToWeekActivityFromMagazineIconWithAdviceActive() {
        val a = start(advice = true)
        val icon = page<FragmentMagazine>(a, a.cl_main_tab0).findViewById<View>(R.id.iv_toolbar_weekToWeek)
        assertTrue(icon.isShown)
        // WeekToWeekActivity is built from the intent the icon started, so it gets the same extras
        // as on a device.
        val w = Robolectric.buildActivity(WeekToWeekActivity::class.java, a.opens(icon, WeekToWeekActivity::class.java)).setup().get()
        val v = w.window.decorView
        val grids = listOf(R.id.rv_weeks, R.id.rv_monthes, R.id.rv_years).map { cells(v, it) }
        assertEquals(listOf(41, 11, 9), grids.map { it.size })
        // There the first month cell opens article 43952, and the back icon finishes the activity.
        assertEquals("43952", w.opens(grids[1][0], MagazineDetailActivity::class.java).getStringExtra("ID"))
        assertEquals("1", catOf(w.opens(v.findViewById(R.id.tv_weeks_ghasdeBardari), MagazineListActivity::class.java)))
        v.findViewById<View>(R.id.iv_weeks_back).performClick()
        assertTrue(w.isFinishing)
    }

    @Test
    fun adviceTabLoadsAdvicePage() {
        val a = start(advice = true)
        val web = page<FragmentAdvice>(a, a.cl_main_tab2).findViewById<WebView>(R.id.wv_moshavere)
        // The advice tab loads its page into the web view as soon as it is shown.
        assertEquals("https://advice.app.example/", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun clinicTabShowsCategoriesAndOpensListSearchTopAndFavourites() {
        val a = start()
        val v = page<FragmentClinic>(a, a.cl_main_tab1)
        val cats = cells(v, R.id.recyclerView)
        assertEquals(listOf("متخصص زنان و زایمان", "متخصص کودکان", "مامایی", "آزمایشگاه"), cats.flatMap { texts(it) })
        // The second category passes its ID 2 and name to ClinicListActivity.
        a.opens(cats[1], ClinicListActivity::class.java).run {
            assertEquals("2", getStringExtra("ID"))
            assertEquals("متخصص کودکان", getStringExtra("NAME"))
        }
        // The search label opens the same list activity, flagged by IS_S.
        assertTrue(a.opens(v.findViewById(R.id.tv_list_search), ClinicListActivity::class.java).getBooleanExtra("IS_S", false))
        a.opens(v.findViewById(R.id.tv_clinic_top), TopProfileActivity::class.java)
        // CLINIC_FAV true opens the clinic favourites; the magazine tab's favourites intent
        // carries no such extra.
        assertTrue(a.opens(v.findViewById(R.id.iiv_toolbar_fav), FavsActivity::class.java).getBooleanExtra("CLINIC_FAV", false))
    }

    @Test
    fun clinicProfileIconAsksForAccountPageAndNoBrowserIsIgnored() {
        val a = start()
        val icon = page<FragmentClinic>(a, a.cl_main_tab1).findViewById<View>(R.id.iiv_toolbar_profile)
        icon.performClick()
        nextStarted(a).run {
            assertEquals(Intent.ACTION_VIEW, action)
            assertEquals(Uri.parse("https://clinic.app.example/User/loginmobile"), data)
        }
        // From here no activity resolves the view intent, so starting it throws inside the app;
        // the second tap neither throws out of performClick nor records a start.
        shadowOf(app).checkActivities(true)
        icon.performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun magazineTabPadsOddCategoriesAndOpensListMoreAndFavourites() {
        val a = start()
        val v = page<FragmentMagazine>(a, a.cl_main_tab0)
        val cats = cells(v, R.id.rv_main_magazines)
        // Three categories become four cells, a blank one padding position 2, so the third
        // category sits at cell 3.
        assertEquals(listOf("بارداری", "کودک", "", "سبک زندگی"), cats.flatMap { texts(it) })
        assertEquals("3", catOf(a.opens(cats[3], MagazineListActivity::class.java)))
        cats[2].performClick()
        // The blank cell starts nothing when tapped.
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(v.findViewById<View>(R.id.iv_toolbar_weekToWeek).isShown)
        a.opens(v.findViewById(R.id.iv_toolbar_more), MoreActivity::class.java)
        assertFalse(a.opens(v.findViewById(R.id.iiv_toolbar_fav), FavsActivity::class.java).hasExtra("CLINIC_FAV"))
        blankCellKeepsNothingOfRecycledHolder(a, v.findViewById(R.id.rv_main_magazines), R.id.tv_itemMagazine, blank = 2, other = 3)
    }
}
