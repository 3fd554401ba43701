/*
 * Turns a per-item content-type function into a by-index lookup over a fixed list.
 */
package com.ixlalio.videoplayer.ui.playlists

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
