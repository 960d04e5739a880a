// Stand-in for the TourGuide library (tourguide.tourguide), which no registry here serves.
package tourguide.tourguide

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A one-step tutorial: [playOn] dims the activity with an overlay, marks the target view with a
 * round pointer and shows the description just above ([Gravity.TOP]) or below it. Taps go to the
 * given listeners; [cleanUp] takes it all away.
 */
class TourGuide private constructor(private val activity: Activity) {
    private var pointerColor = Color.WHITE
    private var descriptionText: String? = null
    private var tipGravity = Gravity.BOTTOM
    private var tipTextColor = Color.WHITE
    private var tipClickListener: View.OnClickListener? = null
    private var overlayColor = Color.argb(0x9A, 0, 0, 0)
    private var overlayClickListener: View.OnClickListener? = null
    private var frame: FrameLayout? = null

    inner class Pointer {
        fun color(block: () -> Int) {
            pointerColor = block()
        }
    }

    inner class ToolTip {
        fun description(block: () -> String?) {
            descriptionText = block()
        }

        fun gravity(block: () -> Int) {
            tipGravity = block()
        }

        fun textColor(block: () -> Int) {
            tipTextColor = block()
        }

        fun setOnClickListener(listener: View.OnClickListener) {
            tipClickListener = listener
        }
    }

    inner class Overlay {
        fun backgroundColor(block: () -> Int) {
            overlayColor = block()
        }

        fun onClickListener(block: () -> View.OnClickListener) {
            overlayClickListener = block()
        }
    }

    fun pointer(block: Pointer.() -> Unit) = Pointer().block()

    fun toolTip(block: ToolTip.() -> Unit) = ToolTip().block()

    fun overlay(block: Overlay.() -> Unit) = Overlay().block()

    /** Shows the tutorial on [view]; without a view there is nothing to show. */
    fun playOn(view: View?): TourGuide {
        cleanUp()
        if (view == null) return this
        val decor = activity.window.decorView as ViewGroup
        // The overlay dims the whole window, target view included, unlike the TourGuide library,
        // whose overlay can leave a hole around the target.
        val overlay = FrameLayout(activity)
        overlay.setBackgroundColor(overlayColor)
        overlay.setOnClickListener(overlayClickListener ?: View.OnClickListener { cleanUp() })
        decor.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frame = overlay
        if (view.width > 0) place(overlay, decor, view) else view.post { if (frame === overlay) place(overlay, decor, view) }
        return this
    }

    fun cleanUp() {
        frame?.let { (it.parent as? ViewGroup)?.removeView(it) }
        frame = null
    }

    private fun place(overlay: FrameLayout, decor: ViewGroup, view: View) {
        val target = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { decor.getLocationInWindow(it) }
        val x = target[0] - origin[0]
        val y = target[1] - origin[1]
        val density = activity.resources.displayMetrics.density

        val size = (32 * density).toInt()
        val pointer = View(activity)
        pointer.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(pointerColor)
        }
        overlay.addView(pointer, FrameLayout.LayoutParams(size, size).apply {
            leftMargin = x + view.width / 2 - size / 2
            topMargin = y + view.height / 2 - size / 2
        })

        val padding = (16 * density).toInt()
        val tip = TextView(activity)
        tip.text = descriptionText
        tip.setTextColor(tipTextColor)
        tip.gravity = Gravity.CENTER
        tip.setPadding(padding, padding, padding, padding)
        tip.setOnClickListener(tipClickListener ?: View.OnClickListener { cleanUp() })
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (tipGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) {
            params.gravity = Gravity.BOTTOM
            params.bottomMargin = decor.height - y
        } else {
            params.gravity = Gravity.TOP
            params.topMargin = y + view.height
        }
        overlay.addView(tip, params)
    }

    companion object {
        fun create(activity: Activity, block: TourGuide.() -> Unit): TourGuide = TourGuide(activity).apply(block)
    }
}
