/*
 * Streams an MP4 video with ExoPlayer and offers a dialog to copy, share or download the same URL
 * to external storage. The player is built in onStart or onResume and released in onStop or
 * onPause, with the pair chosen by SDK level. releasePlayer saves the position, window and play
 * state, and initializePlayer restores them, so playback resumes after each release. Opening the
 * download dialog releases the player, and dismissing it rebuilds one. The onRequestingPermission
 * flag keeps lifecycle callbacks from rebuilding the player while a dialog opened after a
 * permission grant is showing.
 */
package com.zenbelix.tools

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.zenbelix.R
import com.zenbelix.tools.AppController.Companion.sendToFirebaseAnalytics

import android.media.MediaScannerConnection

import java.io.File

/**
 * Full-screen video activity that also listens for player events, so a playback error can rebuild
 * the player.
 */
class VideoPlayerActivity : AppCompatActivity(), Player.EventListener {

    private var player: SimpleExoPlayer? = null
    /**
     * Holds the V_URL extra with "mp4" appended. It is used as the stream source, the copied and
     * shared link, and the download URL.
     */
    var baseVideoUrl = ""
    /**
     * Holds the last saved playback position, window and play-when-ready flag. Only releasePlayer
     * writes them, and initializePlayer reads them. On first start they are 0, 0 and true, so
     * playback starts at the beginning and plays.
     */
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private var playWhenReady = true
    /**
     * Holds the current orientation as a Configuration constant. It is set by initializePlayer,
     * onConfigurationChanged and the full-screen button, and read by that button to pick which way
     * to toggle.
     */
    private var orientation = 0
    /**
     * While true, onStart and onResume do not build a player. The permission result sets it, and
     * dismissing the download dialog clears it.
     */
    private var onRequestingPermission = false
    private var videoTitle = ""
    var downloadDialog: Dialog? = null

    override fun onStart() {
        super.onStart()
        // Above API 23 the player lives between onStart and onStop. At or below 23 it lives
        // between onResume and onPause.
        if (Util.SDK_INT > 23 && !onRequestingPermission)
            initializePlayer()
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // On newer SDKs this also rebuilds the player when onStart left none, so playback is not
        // left without a player.
        if ((Util.SDK_INT <= 23 || player == null) && !onRequestingPermission)
            initializePlayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_video)
        // With no extras the activity closes before the required keys are read.
        if (intent?.extras == null) {
            finish()
            return
        }
        // The suffix is joined with no separator. For example, a V_URL ending in "clip." gives
        // "clip.mp4". Both the V_URL and V_T keys must be present.
        baseVideoUrl = intent.extras!!.getString("V_URL")!! + "mp4"
        videoTitle = intent.extras!!.getString("V_T")!!
        //---------------- handle views' actions
        findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener {
            // Locks the screen to the opposite orientation of the one tracked in orientation and
            // updates the field at once, so a second tap toggles back.
            if (orientation == ORIENTATION_LANDSCAPE) {
                sendToFirebaseAnalytics("video_orientation_changed_portrait")
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                orientation = ORIENTATION_PORTRAIT
            } else {
                sendToFirebaseAnalytics("video_orientation_changed_landscape")
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                orientation = ORIENTATION_LANDSCAPE
            }
        }
        findViewById<ImageView>(R.id.iiv_download).setOnClickListener {
            // Without storage permission the player is released first, then permission is asked
            // with request code 1. onRequestPermissionsResult opens the dialog if it is granted.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                releasePlayer()
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            } else
                showDownloadDialog()
        }
    }

    /**
     * completeMessageShowed stops blockComplete and completed from both updating the dialog for
     * one download. firstDownloadClick marks the first progress report after the dialog opens,
     * which is used only to learn the file size.
     */
    var completeMessageShowed = false
    var firstDownloadClick = true
    /**
     * Builds a non-cancelable download dialog and starts a size-probe download right away. It then
     * releases the player and shows the dialog. Each call makes a new dialog and stores it in
     * downloadDialog.
     */
    private fun showDownloadDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_download)
        dialog.setCancelable(false)
        dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        //---------------- initialize the view
        dialog.findViewById<TextView>(R.id.tv_download_title).text = videoTitle
        dialog.findViewById<TextView>(R.id.tv_download_copy).setOnClickListener {
            sendToFirebaseAnalytics("video_copy_link")
            try {
                val clipboard: ClipboardManager? =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                if (clipboard == null) return@setOnClickListener
                // Copies the full video URL as plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", baseVideoUrl))
                Toast.makeText(this, "لینک ویدیو در حافظه کپی شد", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
        // Shares the same URL as plain text through the system chooser.
        dialog.findViewById<TextView>(R.id.tv_download_share).setOnClickListener {
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                        Intent.EXTRA_TEXT,
                        baseVideoUrl
                    ),
                    "اشتراک لینک ویدئو"
                )
            )
        }
        downloadDialog = dialog
        //---------------- initialize the Downloader
        val fileName =
            baseVideoUrl.substring(baseVideoUrl.lastIndexOf('/') + 1, baseVideoUrl.length)
        // Downloads go to a ZENBELIX folder under the external storage root. mkdirs is a no-op if
        // the folder already exists.
        val dir = File(Environment.getExternalStorageDirectory().absolutePath, "ZENBELIX")
        dir.mkdirs()
        val targetFile = File(dir, fileName)
        // This first task is only a probe. The progress callback stops it and sets it to null, and
        // the start button later makes fresh tasks for the same URL and path.
        var downloader: BaseDownloadTask? =
            FileDownloader.getImpl().create(baseVideoUrl).setPath(targetFile.absolutePath)
        val downloaderCallback = object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                // The first progress report after opening ends the probe. It pauses the task,
                // detaches the listener, shows the total size and hides the loading panel. Later
                // reports come from downloads the user started and update the counters.
                if (firstDownloadClick) {
                    firstDownloadClick = false
                    downloader!!.run {
                        pause()
                        setListener(null)
                    }
                    downloader = null
                    downloadDialog?.findViewById<TextView>(R.id.tv_download_voloume)?.text =
                        "حجم فایل ویدئو : ${byteToText(totalBytes)}"
                    downloadDialog?.findViewById<ConstraintLayout>(R.id.cl_download_loading)?.visibility =
                        View.GONE
                } else {
                    downloadDialog?.findViewById<TextView>(R.id.tv_download_sofar)?.text =
                        "${byteToText(soFarBytes)} / ${byteToText(totalBytes)}"
                    // The multiplication is done in Long because an Int would overflow past about
                    // 21 MB downloaded. For example, 30,000,000 times 100 is larger than
                    // Int.MAX_VALUE. 25,000,000 of 50,000,000 bytes gives "%50".
                    downloadDialog?.findViewById<TextView>(R.id.tv_download_percentage)?.text =
                        "%${soFarBytes * 100L / totalBytes}"
                    downloadDialog?.findViewById<ProgressBar>(R.id.progressBar_download)?.progress =
                        (soFarBytes * 100L / totalBytes).toInt()
                }
            }
            // FileDownloader calls this on a worker thread, so the dialog is changed on the UI
            // thread. It runs only when the task status is already completed.
            override fun blockComplete(task: BaseDownloadTask?) {
                super.blockComplete(task)
                if (task != null && task.status == FileDownloadStatus.completed)
                    runOnUiThread {
                        // Whichever of blockComplete and completed gets here first shows the
                        // success state. This branch also hides the loading panel.
                        if (!completeMessageShowed) {
                            completeMessageShowed = true
                            downloadDialog?.run {
                                findViewById<TextView>(R.id.tv_download_success)?.run {
                                    text = "ویدئو در مسیر ${dir.absolutePath} ذخیر شد."
                                    visibility = View.VISIBLE
                                }
                                findViewById<TextView>(R.id.tv_download_dismiss).text = "حله"
                                findViewById<TextView>(R.id.tv_download_start).isEnabled = false
                                findViewById<TextView>(R.id.tv_download_sofar).text = ""
                                findViewById<TextView>(R.id.tv_download_percentage).text = "100%"
                                findViewById<ProgressBar>(R.id.progressBar_download).progress = 100
                                findViewById<ConstraintLayout>(R.id.cl_download_loading)?.visibility =
                                    View.GONE
                            }
                            // Asks the media scanner to index the saved file as video/mp4, so
                            // gallery apps can find it.
                            MediaScannerConnection.scanFile(
                                this@VideoPlayerActivity,
                                arrayOf(targetFile.path),
                                arrayOf("video/mp4"), null
                            )
                        }
                    }
            }

            // Same completion handling as blockComplete, guarded by the same flag, but without
            // hiding the loading panel.
            override fun completed(task: BaseDownloadTask?) {
                if (!completeMessageShowed) {
                    completeMessageShowed = true
                    downloadDialog?.run {
                        findViewById<TextView>(R.id.tv_download_success)?.run {
                            text = "ویدئو در مسیر ${dir.absolutePath} ذخیر شد."
                            visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.tv_download_dismiss).text = "حله"
                        findViewById<TextView>(R.id.tv_download_start).isEnabled = false
                        findViewById<TextView>(R.id.tv_download_sofar).text = ""
                        findViewById<TextView>(R.id.tv_download_percentage).text = "100%"
                        findViewById<ProgressBar>(R.id.progressBar_download).progress = 100
                    }
                    MediaScannerConnection.scanFile(this@VideoPlayerActivity,
                        arrayOf(targetFile.path), arrayOf("video/mp4"), null
                    )
                }
            }

            // Pauses, errors and warnings change nothing in the dialog, so after an error the
            // button keeps its "stop" label.
            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
            override fun error(task: BaseDownloadTask?, e: Throwable?) {}
            override fun warn(task: BaseDownloadTask?) {}
        }
        downloadDialog?.run {
            findViewById<TextView>(R.id.tv_download_start)?.setOnClickListener {
                // Acts as a toggle. A running task is paused and detached, and the label goes back
                // to start. Otherwise a new task for the same URL and path is made, attached to
                // the shared callback and started.
                if (downloader?.isRunning == true) {
                    findViewById<TextView>(R.id.tv_download_start).text = "شروع دانلود"
                    downloader?.run {
                        pause()
                        setListener(null)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_download_start).text = "توقف"
                    downloader = FileDownloader.getImpl().create(baseVideoUrl)
                        .setPath(targetFile.absolutePath)
                    downloader!!.setListener(downloaderCallback).start()
                }
            }
            // Resets the flags so the next dialog probes the size again and can show its
            // completion message, and onStart/onResume make players again. It also detaches the
            // listener and restarts the player released when the dialog opened, unless one was
            // made since.
            findViewById<TextView>(R.id.tv_download_dismiss)?.setOnClickListener {
                firstDownloadClick = true
                completeMessageShowed = false
                onRequestingPermission = false
                downloader?.run {
                    pause()
                    setListener(null)
                }
                if (player == null) initializePlayer()
                dialog.dismiss()
            }
        }
        //---------------- start downloading
        downloader!!.setListener(downloaderCallback).start()
        //---------------- show dialog
        releasePlayer()
        // The player was released just before this, so the video stays stopped until the dialog is
        // dismissed.
        downloadDialog!!.show()
    }

    override fun onPause() {
        super.onPause()
        // At or below API 23 the player is released here, pairing with the build in onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Above API 23 release waits until onStop, pairing with the build in onStart.
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    /**
     * Builds a new player for baseVideoUrl and binds it to the view. It restores the saved window,
     * position and play state, and prepares a progressive source. Each call replaces player, so
     * callers release or null the old one first.
     */
    fun initializePlayer() {
        //------------------solve video orientation
        orientation = resources.configuration.orientation
        GlideApp.with(this)
            .load(if (orientation == ORIENTATION_LANDSCAPE) R.drawable.minimize_screen else R.drawable.full_screen)
            .into(findViewById<ImageView>(R.id.iv_full_screen))
        //------------------create the player instance
        player = ExoPlayerFactory.newSimpleInstance(this)
        findViewById<PlayerView>(R.id.video_view).player = player
        player!!.playWhenReady = playWhenReady
        // Seeks before prepare, so playback begins at the position saved by releasePlayer.
        player!!.seekTo(currentWindow, playbackPosition)
        //------------------feed the player with video data
        val uri = Uri.parse(baseVideoUrl)
        val mediaSource = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "ZENBELIX")
            )
        ).createMediaSource(uri)
        try {
            // The position is kept, so playback goes on from where releasePlayer saved it.
            player!!.prepare(mediaSource, false, false)
            // Registering the activity as listener routes playback errors to onPlayerError. If
            // prepare throws, the activity closes instead.
            player!!.addListener(this)
        } catch (e: Exception) {
            finish()
        }
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        //Sticky immersive mode with dimmed system bars.
        findViewById<PlayerView>(R.id.video_view).systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    /**
     * Keeps orientation in sync when the device rotates without a lock, so the next button tap
     * picks the right direction.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientation = newConfig.orientation
    }

    /**
     * Saves position, window and play state before release, then sets player to null. The null is
     * what onResume and the dialog's dismiss button check before rebuilding.
     */
    private fun releasePlayer() {
        player?.run {
            playbackPosition = this.currentPosition
            currentWindow = this.currentWindowIndex
            playWhenReady = this.playWhenReady
            release()
        }
        player = null
    }

    /**
     * On any playback error the player is released, then a new instance is built and prepared.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        // The position is not saved here, so the new player resumes from the values of the last
        // releasePlayer call.
        if (player != null) player!!.release()
        initializePlayer()
    }

    /**
     * Uses decimal units with one decimal place in the default locale. For example, 1,500,000
     * gives "1.5MB", 2,048 gives "2.0KB" and 999 gives "999B".
     */
    fun byteToText(byte: Int): String = when {
        byte >= 1000000 -> "${String.format("%.1f", byte / 1000000f)}MB"
        byte >= 1000 -> "${String.format("%.1f", byte / 1000f)}KB"
        else -> "${byte}B"
    }


    /**
     * permission handling
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Request code 1 is the one used by the download button.
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag is set before the dialog opens, so the onResume that follows this
                    // result does not build a player behind the dialog. Dismissing the dialog
                    // clears the flag.
                    onRequestingPermission = true
                    showDownloadDialog()
                } else {
                    Toast.makeText(
                        this,
                        "اپلیکیشن اجازه دسترسی به حافظه تلفن همراهتان را ندارد",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
        }
    }

}
