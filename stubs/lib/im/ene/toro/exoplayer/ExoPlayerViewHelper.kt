// Stand-in for the Toro library (im.ene.toro), which no registry here serves. Plays through the
// served ExoPlayer.
package im.ene.toro.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import im.ene.toro.ToroPlayer
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

/** Plays [uri] on [toroPlayer]'s PlayerView with an ExoPlayer made in [initialize]. */
class ExoPlayerViewHelper(private val toroPlayer: ToroPlayer, private val uri: Uri) {
    private var player: SimpleExoPlayer? = null

    val latestPlaybackInfo: PlaybackInfo
        get() = player?.let { PlaybackInfo(it.currentWindowIndex, it.currentPosition) } ?: PlaybackInfo()

    val isPlaying: Boolean
        get() = player?.playWhenReady == true

    /** Prepares the media, paused, at [playbackInfo]'s position; does nothing once prepared. */
    fun initialize(container: Container, playbackInfo: PlaybackInfo) {
        if (player != null) return
        val context = container.context
        val exoPlayer = SimpleExoPlayer.Builder(context).build()
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, context.packageName))
        // Only progressive media is built here, whatever the uri; Toro's own helper infers DASH,
        // HLS or SmoothStreaming from the uri or its extension and builds the matching source.
        exoPlayer.setMediaSource(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri)))
        if (playbackInfo.resumeWindow != C.INDEX_UNSET) {
            exoPlayer.seekTo(playbackInfo.resumeWindow, playbackInfo.resumePosition)
        }
        exoPlayer.playWhenReady = false
        exoPlayer.prepare()
        toroPlayer.getPlayerView()?.player = exoPlayer
        player = exoPlayer
    }

    fun play() {
        player?.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun release() {
        val exoPlayer = player ?: return
        player = null
        toroPlayer.getPlayerView()?.let { if (it.player === exoPlayer) it.player = null }
        exoPlayer.release()
    }
}
