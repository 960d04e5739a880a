/*
 * Base class and helpers for the Robolectric job tests. Each test gets a fresh server on the port
 * serverPort gives, emptied Paper storage and a catcher for background-thread crashes; it ends by
 * draining the app's worker threads, stopping the server and failing if any thread crashed. The
 * main looper is paused, so tests move time themselves through waitUntil and idle. The other
 * helpers read what the app started or shows: the last started intent, texts of a view tree, a
 * holder rebound as in a scrolled list, and a news row's favourite and share flow.
 */
package com.zenbelix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import io.paperdb.Book
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Base of the job tests: the app (AppController from the manifest) runs under Robolectric against
 * the server stand-in, started on a loopback port for each test, with fresh stored settings.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    protected val app get() = RuntimeEnvironment.getApplication()

    init {
        // Raises the MockWebServer logger to WARNING so per-request log lines stay out of test
        // output.
        serverLog.level = Level.WARNING
    }

    @Before
    fun startServer() {
        // The server's address goes into zenbelix.server before any activity is built.
        System.setProperty("zenbelix.server", StubServer.start(serverPort()))
        // Paper keeps its books in a static map that outlives each test's application: empty them all.
        Paper.book().destroy()
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as Map<*, *>)
            .values.forEach { (it as Book).destroy() }
        crash = null
        // Keeps only the first crash; later ones are ignored through crash ?: e.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = crash ?: e }
    }

    @After
    fun stopServer() {
        // The app's worker threads (thread {}) may still post to the main looper: let them finish
        // within this test, so nothing they post runs in the next one.
        val end = System.currentTimeMillis() + 3000
        // Waits up to 3000 ms while any thread runs code of Kotlin's thread {} builder, idling the
        // looper so what those threads post runs inside this test.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values.any { s -> s.any { it.className.startsWith("kotlin.concurrent.ThreadsKt") } }) {
            idle(50)
            Thread.sleep(10)
        }
        idle(100)
        StubServer.shutdown()
        // Thrown only after shutdown, so the server is always stopped first.
        crash?.let { throw AssertionError("a background thread crashed", it) }
    }

    companion object {
        /**
         * Held in a field because java.util.logging keeps loggers weakly, and a collected logger
         * would lose its level.
         */
        private val serverLog = Logger.getLogger("okhttp3.mockwebserver.MockWebServer")
    }

    /** The first exception a background thread of the app died of. */
    @Volatile private var crash: Throwable? = null

    /** 0 for a free port; the media tests need 80, where links carry no port. */
    protected open fun serverPort() = 0

    /** Runs the main looper (and its clock) until the condition holds, or fails after the timeout. */
    protected fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked first, so one already true returns without idling.
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Each round moves the looper clock 50 ms; a task posted 2000 ms ahead needs 40
            // rounds, while the timeout counts wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Advances the main looper's clock, running what falls due. */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The activity the app asked to start last, or fails. */
    protected fun nextStarted(from: Activity): Intent =
        shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")

    /** One holder of [rv]'s adapter, made for view [type]; the function binds it at a position, as scrolling recycles it, and gives its view. */
    protected fun recycled(rv: RecyclerView, type: Int = 0): (Int) -> View {
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, type)
        // Each call binds the same holder again, so stale state from an earlier position shows up.
        return { adapter.bindViewHolder(holder, it); holder.itemView }
    }

    /**
     * A news row's heart saves article [id] with a snackbar whose button opens Favourites, a second tap removes it,
     * and its share asks for a chooser sending [text]; [row] gives the row, laid out anew.
     */
    protected fun heartSavesAndShareSends(a: Activity, row: () -> View, id: String, text: String) {
        val fav = row().findViewById<View>(R.id.iv_item_news_fav)
        fav.performClick()
        assertTrue(Setting.containsInFavs(id))
        // Lets the snackbar appear before its button, found by R.id.button in the activity, is
        // tapped.
        idle(500)
        a.findViewById<View>(R.id.button).performClick()
        assertEquals(FavsActivity::class.java.name, nextStarted(a).component!!.className)
        fav.performClick()
        assertFalse(Setting.containsInFavs(id))
        // row is called again because the row may have been laid out anew after the favourite
        // taps.
        row().findViewById<View>(R.id.iv_item_news_share).performClick()
        // The share starts a chooser; the send intent is its EXTRA_INTENT.
        val send = nextStarted(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** All texts shown in a view tree, depth first. */
    protected fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
