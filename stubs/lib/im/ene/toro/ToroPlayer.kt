// Stand-in for the Toro library (im.ene.toro), which no registry here serves.
package im.ene.toro

import com.google.android.exoplayer2.ui.PlayerView
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

/** A list row that plays media; [Container] drives it. */
interface ToroPlayer {
    /**
     * Toro declares this as returning a non-null View; here it is a nullable PlayerView, so an
     * implementation may return null.
     */
    fun getPlayerView(): PlayerView?
    fun getCurrentPlaybackInfo(): PlaybackInfo
    fun isPlaying(): Boolean
    fun wantsToPlay(): Boolean
    fun getPlayerOrder(): Int
    fun initialize(container: Container, playbackInfo: PlaybackInfo)
    fun release()
    fun play()
    fun pause()
}
