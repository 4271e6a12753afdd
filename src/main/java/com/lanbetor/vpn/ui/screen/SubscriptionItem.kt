/*
 * Wraps AddSubscriptionRow as a lazy-list item, forwarding onAddSubscription unchanged; it holds
 * no state itself.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SubscriptionItem(
    private val onAddSubscription: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        AddSubscriptionRow(onAddSubscription)
    }
}
