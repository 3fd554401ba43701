/*
 * A key function that returns null for every item it receives.
 */
package com.ixlalio.videoplayer.ui.playlists

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
