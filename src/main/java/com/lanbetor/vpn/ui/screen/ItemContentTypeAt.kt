package com.lanbetor.vpn.ui.screen

/** Provides lazy-list content types by looking items up in [items] by index. */
class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
