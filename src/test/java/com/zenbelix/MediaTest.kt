package com.zenbelix

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.liulishuo.filedownloader.services.FileDownloadService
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Media jobs (issue 14): J19 list video, J33 photo viewer, J34 video player, J35 video download. */
class MediaTest : AppTestBase() {
    // AppController's image and mp4 patterns take no ":port", so links must carry none.
    override fun serverPort() = 80

    private val clip get() = StubServer.base + "media/clip.mp4"

    /** Opens article 101 and calls the page's interface with the argument of its first [fn] onClick, as its script would. */
    private fun <T : Activity> fromPage(fn: String, cls: Class<T>): T {
        val a = Robolectric.buildActivity(MagazineDetailActivity::class.java,
            Intent(app, MagazineDetailActivity::class.java).putExtra("ID", "101")).setup().get()
        val web = shadowOf(a.webView)
        waitUntil("article") { web.getJavascriptInterface("Android") != null }
        val arg = Regex("$fn\\('([^']*)'\\)").find(web.lastLoadDataWithBaseURL.data)!!.groupValues[1]
        val js = web.getJavascriptInterface("Android") as WebAppInterface
        if (fn == "showImage") js.showImage(arg) else js.showVideo(arg)
        return Robolectric.buildActivity(cls, nextStarted(a)).setup().get()
    }

    private fun answer(a: Activity, granted: Boolean) {
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(WRITE_EXTERNAL_STORAGE))
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED))
    }

    private fun toast(text: String) = waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }

    private val refused = "اپلیکیشن اجازه دسترسی به حافظه تلفن همراهتان را ندارد"

    @Test @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    fun newsRowShowsPosterAndPlaysVideoInRowOnTap() {
        val cat = Gson().fromJson(StubServer.data["magazine"].asJsonArray[0], IrCatsMainModel::class.java)
        val a = Robolectric.buildActivity(MagazineListActivity::class.java,
            Intent(app, MagazineListActivity::class.java).putExtra("CAT_MODEL", cat)).setup().get()
        waitUntil("list") { (a.rv_main_news.adapter?.itemCount ?: 0) > 4 }
        (a.rv_main_news.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(3, 0)
        idle(100)
        val row = a.rv_main_news.findViewHolderForAdapterPosition(3) as NewsAdapter.VideoViewHolder
        println("row dbg iv=${row.iv.visibility} play=${row.iivPlay.visibility} att=${row.itemView.isAttachedToWindow} rv=${a.rv_main_news.isShown} rvvis=${a.rv_main_news.visibility} srl=${a.srl_main.isShown} y=${row.itemView.top} h=${row.itemView.height} rvh=${a.rv_main_news.height}")
        waitUntil("poster") { row.iv.isShown && row.iivPlay.isShown }
        println("poster drawable " + row.iv.drawable)
        row.iivPlay.performClick()
        waitUntil("poster hidden") { !row.iv.isShown && !row.iivPlay.isShown }
        val player = row.getPlayerView()!!.player!!
        assertTrue(player.playWhenReady)
        assertEquals(clip, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        waitUntil("video loaded") { player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED }
        println("state " + player.playbackState + " err " + player.playerError)
    }

    @Test
    fun articleImageOpensViewerThatSavesAndShares() {
        val a = fromPage("showImage", PhotoViewerActivity::class.java)
        val vp = a.findViewById<ViewPager>(R.id.vp_photo)
        assertTrue(vp.adapter is SimpleSliderAdapter)
        assertEquals(1, vp.adapter!!.count)
        assertEquals(0, vp.currentItem)
        assertEquals(View.GONE, a.findViewById<View>(R.id.indicator_images).visibility)
        val jpeg = java.io.ByteArrayOutputStream()
        shadowOf(a.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg)
        a.findViewById<View>(R.id.iv_photo_save).performClick()
        answer(a, true)
        toast("عکس با موفقیت در گالری ذخیر شد")
        val insert = shadowOf(a.contentResolver).insertStatements.last()
        println("insert " + insert.uri + " " + insert.contentValues + " bytes " + jpeg.size())
        a.findViewById<View>(R.id.iv_photo_share).performClick()
        waitUntil("chooser") { shadowOf(a).peekNextStartedActivity() != null }
        val send = nextStarted(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zenbelix.provider", uri.authority)
        println("share uri $uri")
    }

    @Test
    fun articleVideoOpensPreparedPlayerAndTurnsScreen() {
        val a = fromPage("showVideo", VideoPlayerActivity::class.java)
        val player = a.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals(clip, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        val full = a.findViewById<View>(R.id.iv_full_screen)
        full.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        full.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        waitUntil("video loaded") { player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED }
        println("state " + player.playbackState)
    }

    @Test
    fun downloadDialogShowsSizeDownloadsAndSharesLink() {
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
        val svc = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), svc.onBind(Intent()))
        val a = fromPage("showVideo", VideoPlayerActivity::class.java)
        a.findViewById<View>(R.id.iiv_download).performClick()
        answer(a, true)
        val d = ShadowDialog.getLatestDialog()
        val text = { id: Int -> d.findViewById<TextView>(id) }
        println("dialog texts " + texts(d.window!!.decorView))
        waitUntil("size") { println(texts(d.window!!.decorView)); text(R.id.tv_download_voloume).text.startsWith("حجم فایل ویدئو") }
        println("after size " + texts(d.window!!.decorView))
        text(R.id.tv_download_start).performClick()
        println("after start " + texts(d.window!!.decorView))
        waitUntil("done", 20000) { text(R.id.tv_download_success).isShown }
        println("done " + texts(d.window!!.decorView))
        val file = File(Environment.getExternalStorageDirectory(), "ZENBELIX/clip.mp4")
        println("file " + file.length())
        text(R.id.tv_download_copy).performClick()
        assertEquals(clip, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        toast("لینک ویدیو در حافظه کپی شد")
        text(R.id.tv_download_share).performClick()
        val send = nextStarted(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(clip, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun refusedStoragePermissionShowsToast() {
        val p = fromPage("showImage", PhotoViewerActivity::class.java)
        p.findViewById<View>(R.id.iv_photo_save).performClick()
        answer(p, false)
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        val v = fromPage("showVideo", VideoPlayerActivity::class.java)
        v.findViewById<View>(R.id.iiv_download).performClick()
        ShadowToast.reset()
        answer(v, false)
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
