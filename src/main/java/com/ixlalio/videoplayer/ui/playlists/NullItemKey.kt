package com.ixlalio.videoplayer.ui.playlists

/**
 * Key function that returns null for every item, whatever is passed.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
