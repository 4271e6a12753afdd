/*
 * Maps a list index to key(items[index]); out-of-range indices throw.
 */
package com.lanbetor.vpn.ui.screen

private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
