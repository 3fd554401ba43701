/*
 * Turns a per-item key function into a by-index key lookup.
 */
package com.ixlalio.videoplayer.ui.playlists

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
