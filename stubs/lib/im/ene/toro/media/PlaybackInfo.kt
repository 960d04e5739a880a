// Stand-in for the Toro library (im.ene.toro), which no registry here serves.
package im.ene.toro.media

import com.google.android.exoplayer2.C

/** Where a player stands: window index and position in ms, unset for a fresh start. */
class PlaybackInfo(var resumeWindow: Int = C.INDEX_UNSET, var resumePosition: Long = C.TIME_UNSET)
