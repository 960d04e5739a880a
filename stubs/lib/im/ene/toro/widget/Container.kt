// Stand-in for the Toro library (im.ene.toro), which no registry here serves.
package im.ene.toro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import im.ene.toro.PlayerSelector
import im.ene.toro.ToroPlayer
import im.ene.toro.media.PlaybackInfo

/**
 * A RecyclerView that drives its [ToroPlayer] rows: after each layout and when scrolling stops,
 * attached players that want to play are initialized, the selector's picks play, and players
 * that no longer want to play (or that lose to another pick) pause. A row leaving the window is
 * released, and resumes from where it was when it comes back.
 */
class Container @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var selector = PlayerSelector { _, candidates -> candidates.take(1) }
    private val initialized = LinkedHashSet<ToroPlayer>()
    private val savedInfo = HashMap<Int, PlaybackInfo>()
    private val updater = Runnable { updatePlayers() }

    fun setPlayerSelector(selector: PlayerSelector) {
        this.selector = selector
        scheduleUpdate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        scheduleUpdate()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) scheduleUpdate()
    }

    override fun onChildDetachedFromWindow(child: View) {
        super.onChildDetachedFromWindow(child)
        val player = getChildViewHolder(child) as? ToroPlayer ?: return
        if (initialized.remove(player)) {
            savedInfo[player.getPlayerOrder()] = player.getCurrentPlaybackInfo()
            player.pause()
            player.release()
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(updater)
        for (player in initialized) {
            player.pause()
            player.release()
        }
        initialized.clear()
        super.onDetachedFromWindow()
    }

    private fun scheduleUpdate() {
        removeCallbacks(updater)
        post(updater)
    }

    private fun updatePlayers() {
        if (!isAttachedToWindow) return
        val candidates = (0 until childCount)
            .mapNotNull { getChildViewHolder(getChildAt(it)) as? ToroPlayer }
            .filter { it.wantsToPlay() }
            .sortedBy { it.getPlayerOrder() }
        for (player in candidates) {
            if (initialized.add(player)) {
                player.initialize(this, savedInfo.remove(player.getPlayerOrder()) ?: PlaybackInfo())
            }
        }
        val chosen = selector.select(this, candidates)
        for (player in initialized) {
            if (player.isPlaying() && player !in chosen && (chosen.isNotEmpty() || !player.wantsToPlay())) {
                player.pause()
            }
        }
        for (player in chosen) {
            if (!player.isPlaying()) player.play()
        }
    }
}
