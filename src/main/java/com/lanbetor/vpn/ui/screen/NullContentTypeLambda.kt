/*
 * Content-type lambda that ignores its item and always returns null.
 */
package com.lanbetor.vpn.ui.screen

private object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
