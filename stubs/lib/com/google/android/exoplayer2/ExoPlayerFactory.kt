// Stand-in for ExoPlayer's ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has and
// no registry here serves; it hands on to the served SimpleExoPlayer.Builder.
package com.google.android.exoplayer2

import android.content.Context

/**
 * Only the overload taking a context is here; ExoPlayer's own factory also had overloads taking a
 * track selector and more.
 */
object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
}
