/*
 * Drives the two clinic profile screens, special and free, under Robolectric against StubServer,
 * and checks what they show and which intents their controls start. Each test builds its activity
 * through open, which points the given intent at the activity class and does not return until the
 * loading overlay is gone or the activity is finishing, so assertions run on loaded data. The
 * effect of a tap is read back as the activity's next started intent, through nextStarted, chosen
 * or view, so taps and reads must alternate in order. Some tests change StubServer's data or
 * failure lists before opening a profile, to shape what the screen receives.
 */
package com.zenbelix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.zenbelix.clinic.adapter.detail.WorkTimesAdapter
import com.zenbelix.clinic.detail.FreeProfileActivity
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.mvp.more.IframeActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.c_activity_detail_special.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.Serializable

/** J52-J59 and J64: the clinic profiles, against the server stand-in. */
class ClinicProfileTest : AppTestBase() {

    /**
     * setClass keeps the caller's action, data and extras and only sets the target, so every
     * intent built by special, free or a test ends up aimed at cls. The wait also accepts a
     * finishing activity, because profiles given no usable id close without ever hiding the
     * loader.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        val a = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()
        waitUntil("profile") { a.findViewById<View>(R.id.cl_loading).visibility == View.GONE || a.isFinishing }
        return a
    }

    /**
     * The id goes through the Serializable overload of putExtra. Default 1 is the clinic that the
     * other tests find with a discount, links and a photo gallery. Id 2 has none of these.
     */
    private fun special(id: Int = 1) = open(SpecialProfileActivity::class.java, Intent().putExtra("ID", id as Serializable))

    /**
     * Default 4 is the free clinic that the share and favourites tests expect with the second
     * sample title.
     */
    private fun free(id: Int = 4) = open(FreeProfileActivity::class.java, Intent().putExtra("ID", id as Serializable))

    /** The intent wrapped by the chooser the activity asked for last. */
    private fun chosen(a: Activity): Intent = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT)!!

    /**
     * Fails unless the next started intent is a plain ACTION_VIEW, then returns its data string,
     * so each link row is checked as one string comparison.
     */
    private fun view(a: Activity) = nextStarted(a).also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString

    @Test
    fun specialProfileShowsTheClinicFromTheServer() {
        val a = special()
        assertEquals("مطب دکتر نمونه یک", a.tv_detail_title.text)
        assertEquals("15%\nتخفیف", a.tv_detail_discount.text)
        assertEquals("ویزیت بارداری و سونوگرافی.", a.tv_detail_description.text)
        assertEquals(4.5f, a.rb_detail.rating)
        // Clinic 1's gallery pager is expected to have exactly two pages.
        assertEquals(2, a.vp_detail_photoGallery.adapter!!.count)
        assertEquals("تهران، خیابان ولیعصر، پلاک ۱۰", a.tv_detail_address.text)
        // Rows keep the server's order: the landline first, then the mobile.
        assertEquals(listOf("02100000011", "09120000001"), texts(a.rv_detail_numbers))
        assertEquals(listOf("پارکینگ", "آسانسور", "کارت‌خوان"), texts(a.rv_detail_emkanat))
        // texts flattens each day row into its day name and its hours, so take(2) is the first
        // day's pair and takeLast(2) is the last day's pair, with a closed day shown as a label
        // instead of hours.
        val days = texts(a.rv_detail_workTimes)
        assertEquals(listOf("شنبه", "08:00 تا 20:00"), days.take(2))
        assertEquals(listOf("جمعه", "تعطیل"), days.takeLast(2))
        assertEquals(listOf("ویدیو 1"), texts(a.rv_detail_relatedVideos))
        val video = recycled(a.rv_detail_relatedVideos)
        video(0)
        assertEquals("ویدیو 1", video(0).findViewById<TextView>(R.id.iranSansTextView9).text.toString())
    }

    @Test
    fun workTimesShowAllSevenDaysWhenOnlyOpenDaysAreSent() {
        val a = special()
        // The adapter's own list is edited in place, so the screen keeps its loaded clinic but the
        // rows come only from open days.
        val hours = a.rv_detail_workTimes.adapter as WorkTimesAdapter
        hours.list.removeAll { !it.open }
        hours.notifyDataSetChanged()
        // The short idle lets the RecyclerView lay out again after notifyDataSetChanged before its
        // children are counted.
        idle(100)
        // Seven rows are still expected after the closed day was removed. For that day, the last
        // row pair shows the day name with empty hours instead of the closed label.
        assertEquals(7, a.rv_detail_workTimes.childCount)
        assertEquals(listOf("پنجشنبه", "08:00 تا 20:00", "جمعه", ""), texts(a.rv_detail_workTimes).takeLast(4))
    }

    @Test
    fun specialProfileTakesNotificationIdAndAdLinkAndClosesWithoutId() {
        // NOT_ID is passed as a string, unlike ID. Clinic 2 loads from it, and this entry path
        // also marks the notifications-off dialog as shown and leaves it on screen.
        val byNotification = open(SpecialProfileActivity::class.java, Intent().putExtra("NOT_ID", "2"))
        assertEquals("کلینیک کودکان نمونه", byNotification.tv_detail_title.text)
        assertTrue(Setting.isNotifOffShowed() && ShadowDialog.getLatestDialog().isShowing)
        // With an ad link, the id is taken from the last path segment: 3 loads the third sample
        // clinic.
        val byLink = open(SpecialProfileActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic.example/ad/3")))
        assertEquals("مرکز مامایی نمونه", byLink.tv_detail_title.text)
        // A non-numeric last segment yields no id, so the activity finishes; open's wait accepts
        // that instead of a hidden loader.
        val noId = open(SpecialProfileActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic.example/ad/x")))
        assertTrue(noId.isFinishing)
    }

    @Test
    fun failedLoadShowsRetryAndTapLoadsAgain() {
        // A dropped connection, then an error status: both keep the loader up with its retry.
        for (fail in listOf(StubServer.dropping, StubServer.failing)) {
            // Adding the details path to the current failure list makes both profiles' first load
            // fail. Each loop round tries a different failure mode.
            fail += "/service/addetails"
            // Built directly rather than through open, because open waits for the loader to hide,
            // and that never happens while the load fails.
            val s = Robolectric.buildActivity(SpecialProfileActivity::class.java,
                Intent(app, SpecialProfileActivity::class.java).putExtra("ID", 1 as Serializable)).setup().get()
            waitUntil("special retry") { s.iiv_loading_refresh.visibility == View.VISIBLE }
            val f = Robolectric.buildActivity(FreeProfileActivity::class.java,
                Intent(app, FreeProfileActivity::class.java).putExtra("ID", 4 as Serializable)).setup().get()
            val fRetry = f.findViewById<View>(R.id.iiv_loading_refresh)
            waitUntil("free retry") { fRetry.visibility == View.VISIBLE }
            // The retry icon appears inside the loader, which itself stays visible.
            assertEquals(View.VISIBLE, f.findViewById<View>(R.id.cl_loading).visibility)
            // Nothing loaded, so no share button over the loader: its tap would read the unset ad.
            idle(500)
            // isShown also checks the ancestors, so this holds whether the button or its parent is
            // hidden.
            assertFalse(f.findViewById<View>(R.id.fab_detail_share).isShown)
            // Clearing the list before the taps lets the retries reach the data. It also leaves
            // the list empty for the next round's mode, because both modes share the same path.
            fail.clear()
            s.iiv_loading_refresh.performClick()
            fRetry.performClick()
            // Both loaders must hide before the titles are read. One waits on the synthetic view
            // and the other on findViewById.
            waitUntil("reloaded") { s.cl_loading.visibility == View.GONE && f.findViewById<View>(R.id.cl_loading).visibility == View.GONE }
            assertEquals("مطب دکتر نمونه یک", s.tv_detail_title.text)
            assertEquals("مطب دکتر نمونه دو", f.findViewById<TextView>(R.id.tv_detail_title).text)
            assertTrue(f.findViewById<View>(R.id.fab_detail_share).isShown)
        }
    }

    @Test
    fun callButtonAndNumberRowOpenTheDialer() {
        val a = special()
        // The call button dials the mobile number, the second in the list, while the first number
        // row dials the landline.
        a.cl_detail_call.performClick()
        val dial = nextStarted(a)
        // Action and data are compared as one pair, so a failure shows both.
        assertEquals(Intent.ACTION_DIAL to "tel:09120000001", dial.action to dial.dataString)
        a.rv_detail_numbers.getChildAt(0).performClick()
        assertEquals("tel:02100000011", nextStarted(a).dataString)
    }

    @Test
    fun directionsAskForNavigationToTheClinic() {
        for (a in listOf(special(), free())) {
            a.findViewById<View>(R.id.cl_detail_direction).performClick()
            val started = nextStarted(a)
            // Directions start a chooser. It wraps the navigation intent as EXTRA_INTENT and puts
            // one more intent first in EXTRA_INITIAL_INTENTS, aimed at the package checked below.
            val google = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val waze = started.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
            // The coordinates are expected to four decimals, and they differ between free clinic 4
            // and special clinic 1.
            val (lat, lng) = if (a is FreeProfileActivity) "35.7300" to "51.4400" else "35.7000" to "51.4000"
            assertEquals("google.navigation:q=$lat,$lng", google.dataString)
            assertEquals("com.waze", waze.`package`)
        }
    }

    @Test
    fun linkRowsOpenTheirAddresses() {
        // The first stub clinic gets a telegram address before the profile loads, so that the
        // telegram row has a target.
        StubServer.data["clinics"].asJsonArray[0].asJsonObject.addProperty("telegram", "https://t.example/clinic1")
        val a = special()
        a.iv_detail_website.performClick(); assertEquals("https://clinic-one.example/", view(a))
        a.iv_detail_instagram.performClick(); assertEquals("https://instagram.example/clinic1", view(a))
        a.iv_detail_telegram.performClick(); assertEquals("https://t.example/clinic1", view(a))
        a.iv_detail_catalog.performClick(); assertEquals("https://clinic-one.example/catalog", view(a))
        // The photo and video links are expected with StubServer.base in front, so they follow the
        // server the profile loaded from.
        a.iv_detail_photo.performClick(); assertEquals("${StubServer.base}images/clinic1_cover.png", view(a))
        a.rv_detail_relatedVideos.getChildAt(0).performClick(); assertEquals("${StubServer.base}media/clip.mp4", view(a))
    }

    @Test
    fun couponOpensVoucherPageAndClinicWithoutDiscountOrLinksHidesThem() {
        val a = special()
        // The coupon opens IframeActivity with a voucher page address in the URL extra, ending in
        // the clinic id.
        a.cl_detail_coupon.performClick()
        val voucher = nextStarted(a)
        assertEquals(IframeActivity::class.java.name, voucher.component!!.className)
        assertEquals("https://clinic.example/discountvoucher/1", voucher.getStringExtra("URL"))
        // Clinic 2 has no discount or links. Each optional control must be GONE, not merely
        // INVISIBLE, so it takes no space.
        val plain = special(2)
        listOf(plain.cl_detail_coupon, plain.iv_detail_website, plain.iv_detail_instagram, plain.iv_detail_telegram,
            plain.iv_detail_catalog, plain.vp_detail_photoGallery).forEach { assertEquals(View.GONE, it.visibility) }
    }

    @Test
    fun reserveButtonOpensTheQuestionForm() {
        val a = special()
        a.cl_detail_reserve.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The reserve button opens a dialog that contains the question form's phone field, not a
        // dialer.
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.et_question_dialog_phone) != null)
    }

    @Test
    fun shareAsksForChooserWithTitleNumbersAddressAndLink() {
        val a = special()
        a.fab_detail_share.performClick()
        // The special text has a blank line after the header, then the title, each number on its
        // own line, the address, and the ad link ending in the id.
        assertEquals("کلینیک نمونه: \n\nمطب دکتر نمونه یک\n02100000011\n09120000001\nتهران، خیابان ولیعصر، پلاک ۱۰\n \n" +
            "https://clinic.example/ad/1", chosen(a).getStringExtra(Intent.EXTRA_TEXT))
        val f = free()
        f.findViewById<View>(R.id.fab_detail_share).performClick()
        // The free text puts the title directly after the header and leaves two empty lines before
        // the address, with the same ending and link.
        assertEquals("کلینیک نمونه: \nمطب دکتر نمونه دو\n\n\nتهران، خیابان شریعتی\n \nhttps://clinic.example/ad/4",
            chosen(f).getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun heartAddsClinicToFavouritesWithSnackbarAndSecondTapRemovesIt() {
        // The tag stored beside the id is "y" plus the id for a special clinic and "n" plus the id
        // for a free one. This tag is what the favourites screen uses to choose the profile kind.
        for ((a, id, tag) in listOf(Triple(special(), 1, "y1"), Triple(free(), 4, "n4"))) {
            val heart = a.findViewById<View>(R.id.ic_bookmark)
            heart.performClick()
            // The idle gives the snackbar time to show before it is looked up.
            idle(500)
            assertTrue(Setting.containsInClinicFavs(id) && tag in Setting.getClinicFavIsSpecialList())
            // The snackbar's text view sits two levels below its SnackbarLayout, so the
            // grandparent is taken to read every text in the bar.
            val bar = a.findViewById<View>(com.google.android.material.R.id.snackbar_text).parent.parent as Snackbar.SnackbarLayout
            assertTrue(bar.isShown && "به علاقه‌مندی‌ها اضافه شد" in texts(bar))
            heart.performClick()
            // A second tap must remove both the id and its tag from their separate lists.
            assertFalse(Setting.containsInClinicFavs(id) || tag in Setting.getClinicFavIsSpecialList())
        }
    }

    @Test
    fun freeProfileShowsTheClinicAndClosesWithoutExtras() {
        val f = free(5)
        // Empty texts are dropped first, so the first five are the title, address, description,
        // the numbers header and the single number, in layout order.
        assertEquals(listOf("آزمایشگاه نمونه", "تهران، خیابان آزادی", "آزمایش‌های بارداری.", "شماره‌های تماس", "09120000005"),
            texts(f.findViewById(R.id.cl_clinic_main)).filter { it.isNotEmpty() }.take(5))
        // An activity built with no intent and no extras must finish instead of loading.
        val none = Robolectric.buildActivity(FreeProfileActivity::class.java).setup().get()
        assertTrue(none.isFinishing)
    }
}
