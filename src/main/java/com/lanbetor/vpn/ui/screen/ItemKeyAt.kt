package com.lanbetor.vpn.ui.screen

/** Provides list item keys by looking items up in [items] by index. */
class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; key never yields null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
