/*
 * Drives the app's media screens under Robolectric against StubServer: video rows in a category's
 * news list, the photo viewer and video player reached from an article page's script interface,
 * image saving and sharing, and the video download dialog. fromPage builds the article, pulls the
 * argument of its first showImage or showVideo call out of the loaded HTML, invokes
 * WebAppInterface with it, and builds whatever activity that started. It keeps that activity's
 * controller in opened so later steps can drive its lifecycle. answer settles the storage
 * permission request that save and download taps make, and newsList opens category 1 and waits for
 * its rows. Tests that edit StubServer data or restart it do so before any screen is built, so the
 * first fetch sees the change.
 */
package com.zenbelix

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.MediaColumns
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService
import com.zenbelix.adapter.NewsAdapter
import com.zenbelix.adapter.SimpleSliderAdapter
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.mvp.photoViewer.PhotoViewerActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.VideoPlayerActivity
import com.zenbelix.tools.WebAppInterface
import kotlinx.android.synthetic.main.activity_magazine.*
import kotlinx.android.synthetic.main.activity_magazine_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

/** Media jobs (issue 14): J19 list video, J33 photo viewer, J34 video player, J35 video download. */
class MediaTest : AppTestBase() {
    // AppController's image and mp4 patterns take no ":port", so links must carry none.
    override fun serverPort() = 80

    /**
     * A getter, so it is rebuilt from StubServer.base on every read and follows a server restarted
     * later in a test.
     */
    private val clip get() = StubServer.base + "media/clip.mp4"
    /**
     * Toast text that both the photo viewer and the video player show when storage permission is
     * refused; compared verbatim.
     */
    private val refused = "اپلیکیشن اجازه دسترسی به حافظه تلفن همراهتان را ندارد"

    /** The controller of the activity fromPage opened last. */
    private lateinit var opened: ActivityController<*>

    /** Opens article 101 and calls the page's interface with the argument of its first [fn] onClick, as its script would. */
    private fun <T : Activity> fromPage(fn: String, cls: Class<T>): T {
        // The !! on the regex match below fails the test if this article's page holds no call of
        // the requested function.
        val a = Robolectric.buildActivity(MagazineDetailActivity::class.java,
            Intent(app, MagazineDetailActivity::class.java).putExtra("ID", "101")).setup().get()
        val web = shadowOf(a.webView)
        // The article HTML is searched only after the interface named Android exists, so
        // lastLoadDataWithBaseURL is read once the article has loaded.
        waitUntil("article") { web.getJavascriptInterface("Android") != null }
        // Takes only the first match, and the argument may not contain a quote; for example, an
        // onClick holding showImage('x.png') yields x.png.
        val arg = Regex("$fn\\('([^']*)'\\)").find(web.lastLoadDataWithBaseURL.data)!!.groupValues[1]
        val js = web.getJavascriptInterface("Android") as WebAppInterface
        // Only two functions are handled: any fn other than showImage goes to showVideo.
        if (fn == "showImage") js.showImage(arg) else js.showVideo(arg)
        // The intent the article started is replayed into cls, so its extras reach the new screen;
        // the intent's component is not checked against cls.
        return Robolectric.buildActivity(cls, nextStarted(a)).also { opened = it }.setup().get()
    }

    /** The system's answer to the storage permission request the activity has just made. */
    private fun answer(a: Activity, granted: Boolean) {
        // Fails the test unless the activity actually asked for write storage before an answer is
        // given.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(WRITE_EXTERNAL_STORAGE))
        // The request surfaces as a started activity with this action, and it is read here before
        // the chooser or other intents that come after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(a).action) // the system's dialog
        // Granting on the application first means any permission check the result handler makes
        // agrees with the result passed; on refusal nothing is granted.
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Calls the handler directly with request code 1, as the system would after its dialog.
        a.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED))
    }

    /**
     * Unwraps a chooser: the next started intent must carry the real intent in EXTRA_INTENT, and
     * the !! fails the test when it does not.
     */
    private fun chosen(a: Activity) = nextStarted(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    /** Opens category 1 the way the category grid does, with news 101, 102 (the video row), ... */
    private fun newsList(): MagazineListActivity {
        // The first magazine entry, deserialized into the model the list screen expects as its
        // CAT_MODEL extra.
        val cat = Gson().fromJson(StubServer.data["magazine"].asJsonArray[0], IrCatsMainModel::class.java)
        val a = Robolectric.buildActivity(MagazineListActivity::class.java,
            Intent(app, MagazineListActivity::class.java).putExtra("CAT_MODEL", cat)).setup().get()
        // More than four rows means position 3, where the video row sits, and its neighbours
        // exist.
        waitUntil("list") { (a.rv_main_news.adapter?.itemCount ?: 0) > 4 }
        return a
    }

    @Test
    fun newsRowShowsPosterAndPlaysVideoInRowOnTap() {
        val a = newsList()
        (a.rv_main_news.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(3, 0)
        idle(100)
        // The cast fails the test if position 3 is bound as any other holder type.
        val row = a.rv_main_news.findViewHolderForAdapterPosition(3) as NewsAdapter.VideoViewHolder // news 102
        // Play is tapped only once the poster image has loaded and both it and the play icon are
        // on screen.
        waitUntil("poster") { row.iv.isShown && row.iivPlay.isShown && row.iv.drawable != null }
        row.iivPlay.performClick()
        // The tap swaps the poster and icon for the player, so both must go.
        waitUntil("poster hidden") { !row.iv.isShown && !row.iivPlay.isShown }
        // The tap must have attached a player to the row's view; either !! fails the test
        // otherwise.
        val player = row.getPlayerView()!!.player!!
        assertTrue(player.playWhenReady)
        assertEquals(clip, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Ready means the clip was fetched from StubServer and prepared, not just assigned.
        waitUntil("video ready") { player.playbackState == Player.STATE_READY }
    }

    @Test
    fun videoRowWithoutPosterAndAddressPairShowsWithoutPlayer() {
        // Rewrites title2 of the second news entry before newsList fetches it, so this row's data
        // differs from the playing case; it must still bind as a VideoViewHolder, but with no
        // player.
        StubServer.data["news"].asJsonArray[1].asJsonObject.addProperty("title2", "media/clip.mp4")
        val a = newsList()
        (a.rv_main_news.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(3, 0)
        idle(100)
        val row = a.rv_main_news.findViewHolderForAdapterPosition(3) as NewsAdapter.VideoViewHolder
        // A second idle gives the row time to start playback if it would, so the negative checks
        // are not passing merely for lack of time.
        idle(100)
        assertFalse(row.isPlaying())
        // The view exists but has no player attached.
        assertNull(row.getPlayerView()!!.player)
    }

    @Test
    fun videoNewsIsPlainRowInOtherSortOrders() {
        val a = newsList()
        a.rv_main_news.scrollToPosition(1)
        idle(100)
        // Row 1 carries the sort control; tapping it opens a popup window whose most-visited entry
        // is tapped next.
        a.rv_main_news.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_main_sort).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_sort_views).performClick()
        // Waits for the refetched list, in which news 102 is at list index 6.
        waitUntil("most visited") { (a.rv_main_news.adapter as NewsAdapter?)?.list?.getOrNull(6)?.record_id == "102" }
        // In the default order news 102 is list index 1 and adapter position 3, so adapter
        // positions run two ahead of list indices; index 6 is therefore position 8, and there it
        // must be a plain row, not a video row.
        assertEquals(NewsAdapter.Types.DEFAULT.type, a.rv_main_news.adapter!!.getItemViewType(8))
    }

    @Test
    fun articleImageOpensViewerThatSavesAndShares() {
        val a = fromPage("showImage", PhotoViewerActivity::class.java)
        val vp = a.findViewById<ViewPager>(R.id.vp_photo)
        assertTrue(vp.adapter is SimpleSliderAdapter)
        // One image, shown as the first page.
        assertEquals(listOf(0, 1), listOf(vp.currentItem, vp.adapter!!.count))
        waitUntil("image") { vp.childCount == 1 }
        // With a single image the page indicator is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.indicator_images).visibility)
        // The stand-in media store's first row; its stream is taken here, not through a file descriptor.
        val jpeg = ByteArrayOutputStream()
        // Captures the bytes the viewer writes for the first media row it inserts.
        shadowOf(a.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg)
        a.findViewById<View>(R.id.iv_photo_save).performClick()
        // The save tap asks for storage first; saving happens only after the grant.
        answer(a, true)
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "عکس با موفقیت در گالری ذخیر شد" }
        // single fails the test if the image was inserted more than once or not at all.
        val row = shadowOf(a.contentResolver).insertStatements.single().contentValues
        assertEquals("Pictures/ZENBELIX", row.getAsString(MediaColumns.RELATIVE_PATH))
        assertEquals("101_1.png", row.getAsString(MediaColumns.DISPLAY_NAME))
        assertEquals(0xD8.toByte(), jpeg.toByteArray()[1]) // a JPEG
        a.findViewById<View>(R.id.iv_photo_share).performClick()
        // The share tap may start its chooser after a delay, so the test waits for any started
        // activity.
        waitUntil("chooser") { shadowOf(a).peekNextStartedActivity() != null }
        val send = chosen(a)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared as a content URI from the app's own provider authority, not as a
        // file path.
        assertEquals("com.zenbelix.provider", uri.authority)
        // The shared file lives in the app's external files directory under the URI's last segment
        // and must have content.
        assertTrue(File(a.getExternalFilesDir(null), uri.lastPathSegment!!).length() > 0)
    }

    @Test
    fun articleVideoOpensPreparedPlayerAndTurnsScreen() {
        val a = fromPage("showVideo", VideoPlayerActivity::class.java)
        // The player is already attached after setup, with no tap needed.
        val player = a.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals(clip, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        waitUntil("video ready") { player.playbackState == Player.STATE_READY }
        val full = a.findViewById<View>(R.id.iv_full_screen)
        full.performClick()
        // The first tap turns the screen to landscape and the second returns it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        full.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
    }

    @Test
    fun downloadDialogShowsSizeDownloadsAndSharesLink() {
        // The sample clip (1.8 KB) arrives in one read, and the downloader drops its first progress
        // report when it completes; a 1 MB clip (one connection) lets the size probe see it.
        val dir = Files.createTempDirectory("media").toFile()
        // StubServer is restarted from a temporary copy of the serving directory, with clip.mp4
        // replaced by 1,000,000 zero bytes.
        listOf("sample.json", "image.png").forEach { File("stubs/server", it).copyTo(File(dir, it)) }
        File(dir, "clip.mp4").writeBytes(ByteArray(1_000_000))
        System.setProperty("zenbelix.stub.dir", dir.path)
        // The property is cleared and the directory deleted right after start, so the server keeps
        // only what it took in while starting.
        try { StubServer.start(serverPort()) } finally { System.clearProperty("zenbelix.stub.dir"); dir.deleteRecursively() }
        // What a device gives and Robolectric lacks: free space, and the downloader's service bound.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000)
        val service = Robolectric.buildService(SeparateProcessService::class.java).create().get()
        // bindService for the downloader's service component now returns this service's binder, so
        // downloads run in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SeparateProcessService::class.java), service.onBind(Intent()))

        val a = fromPage("showVideo", VideoPlayerActivity::class.java)
        a.findViewById<View>(R.id.iiv_download).performClick()
        // The dialog opens only after the grant, so it is looked up after answer.
        answer(a, true)
        val d = ShadowDialog.getLatestDialog()
        val view = { id: Int -> d.findViewById<TextView>(id) }
        // 1,000,000 bytes must be reported as 1.0MB once the size probe finishes.
        waitUntil("size") { view(R.id.tv_download_voloume).text == "حجم فایل ویدئو : 1.0MB" }
        // The loading view hides once the size is known.
        assertFalse(d.findViewById<View>(R.id.cl_download_loading).isShown)
        val saved = File(Environment.getExternalStorageDirectory(), "ZENBELIX")
        // The user's pause before the next tap: the downloader's threads wind down after it reports a pause.
        val settled = {
            waitUntil("task settled") { FileDownloader.getImpl().getStatus(clip, File(saved, "clip.mp4").path) < 0 }
            Thread.sleep(500)
        }
        // Settles once after the size probe and again after the pause, so that every Start tap
        // finds the downloader idle for this URL and path.
        settled()
        val start = view(R.id.tv_download_start)
        start.performClick()
        // Start switches the button to its stop label, and a second tap pauses the download and
        // restores the start label.
        assertEquals("توقف", start.text)
        start.performClick()
        assertEquals("شروع دانلود", start.text)
        settled()
        // A third tap resumes, and the download runs to completion.
        start.performClick()
        waitUntil("saved") { view(R.id.tv_download_success).isShown }
        // The success text carries the absolute path of the ZENBELIX folder on external storage.
        assertEquals("ویدئو در مسیر ${saved.absolutePath} ذخیر شد.", view(R.id.tv_download_success).text)
        // Progress must reach 100% and the close label must appear somewhere in the dialog.
        assertTrue(texts(d.window!!.decorView).containsAll(listOf("100%", "حله")))
        // After success the start button is disabled, so the same file cannot be downloaded twice
        // from this dialog.
        assertFalse(start.isEnabled)
        // The whole clip, not part of it, lands in the ZENBELIX folder.
        assertEquals(1_000_000L, File(saved, "clip.mp4").length())

        view(R.id.tv_download_copy).performClick()
        // The copy row puts the clip address, not the saved path, on the clipboard.
        assertEquals(clip, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("لینک ویدیو در حافظه کپی شد", ShadowToast.getTextOfLatestToast())
        view(R.id.tv_download_share).performClick()
        // Share sends the clip address as plain text through a chooser.
        assertEquals(clip, chosen(a).getStringExtra(Intent.EXTRA_TEXT))

        // Closed, the dialog gives back a player, made again after the screen is left and come back to.
        val video = a.findViewById<PlayerView>(R.id.video_view)
        view(R.id.tv_download_dismiss).performClick()
        val afterDialog = video.player!!
        // Leaving and coming back replaces the player, which the identity check proves.
        opened.pause().stop().restart().resume()
        val back = video.player!!
        assertTrue(back !== afterDialog)
        // With the permission already given, a player made while the dialog is open is the one kept.
        a.findViewById<View>(R.id.iiv_download).performClick()
        opened.pause().stop().restart().resume()
        val made = video.player!!
        assertTrue(made !== back)
        // Closing the dialog now must keep the player made during the lifecycle cycle rather than
        // create another.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_download_dismiss).performClick()
        assertTrue(video.player === made)
    }

    @Test
    fun refusedStoragePermissionShowsToastAndSavesNothing() {
        val p = fromPage("showImage", PhotoViewerActivity::class.java)
        p.findViewById<View>(R.id.iv_photo_save).performClick()
        answer(p, false)
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        val v = fromPage("showVideo", VideoPlayerActivity::class.java)
        // Clears the viewer's toast so the next check can only pass on the player's own toast.
        ShadowToast.reset()
        v.findViewById<View>(R.id.iiv_download).performClick()
        answer(v, false)
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        // Gives a dialog time to appear if the refused download would still open one.
        idle(500)
        assertNull(ShadowDialog.getLatestDialog())
        // The refused save inserted nothing into the media store.
        assertTrue(shadowOf(p.contentResolver).insertStatements.isEmpty())
    }
}
