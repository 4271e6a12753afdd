/*
 * Maps a list index to contentType(items[index]); out-of-range indices throw.
 */
package com.lanbetor.vpn.ui.screen

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
