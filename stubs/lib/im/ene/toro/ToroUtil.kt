// Stand-in for the Toro library (im.ene.toro), which no registry here serves.
package im.ene.toro

import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewParent

object ToroUtil {
    /** The fraction (0..1) of the player's view that lies inside [parent]'s bounds. */
    @JvmStatic
    fun visibleAreaOffset(player: ToroPlayer, parent: ViewParent?): Float {
        val view = player.getPlayerView() ?: return 0f
        if (parent !is ViewGroup || view.width == 0 || view.height == 0) return 0f
        val rect = Rect(0, 0, view.width, view.height)
        try {
            parent.offsetDescendantRectToMyCoords(view, rect)
        } catch (e: IllegalArgumentException) {
            return 0f // not (or no longer) inside the parent
        }
        if (!rect.intersect(0, 0, parent.width, parent.height)) return 0f
        return rect.width().toFloat() * rect.height() / (view.width.toFloat() * view.height)
    }
}
