// Stand-in for the Toro library (im.ene.toro), which no registry here serves.
package im.ene.toro

import im.ene.toro.widget.Container

/** Picks, among the players that want to play (in player order), those the container starts. */
fun interface PlayerSelector {
    /**
     * Toro's PlayerSelector also declares reverse() and offers a DEFAULT selector; neither is
     * here. NONE matches Toro's, selecting nothing.
     */
    fun select(container: Container, candidates: List<ToroPlayer>): Collection<ToroPlayer>

    companion object {
        /** Starts none: players are prepared and play only when asked to. */
        @JvmField
        val NONE = PlayerSelector { _, _ -> emptyList() }
    }
}
