/*
 * Starts the app as a device would, from its launcher intent, waits for the splash view to hide,
 * prints the texts left on screen and saves the window as a PNG. The activity class is taken by
 * reflection from the launch component, so the code names no activity.
 */
package com.zenbelix

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the app launched from its manifest
 * (AppController, then the launcher activity) against the server stand-in until its start is done;
 * prints the texts on screen and writes target/start-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp : AppTestBase() {
    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val splash = activity.findViewById<View>(R.id.splash)
        // The splash going GONE marks the end of the start; the further 500 ms lets posted work
        // settle.
        waitUntil("the start") { splash.visibility == View.GONE }
        idle(500)
        val root = activity.window.decorView
        println("Screen of ${type.simpleName}:")
        onScreen(root).forEach { println("  $it") }
        // The qualifiers give a 400 by 800 dp screen at xhdpi, so a full-screen window yields an
        // 800 by 1600 pixel bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to ${png.absolutePath}")
    }

    /** The texts of the text views that lie on the screen (not those of pages beside it). */
    private fun onScreen(v: View): List<String> = when {
        // getGlobalVisibleRect is false for views clipped off screen, such as pager pages beside
        // the current one.
        !v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect()) -> emptyList()
        v is android.widget.TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { onScreen(v.getChildAt(it)) }
        else -> emptyList()
    }
}
