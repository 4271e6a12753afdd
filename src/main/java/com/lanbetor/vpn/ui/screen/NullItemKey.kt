/*
 * Key function that returns null for every item, null included.
 */
package com.lanbetor.vpn.ui.screen

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
