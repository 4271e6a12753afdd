/*
 * Renders one subscription's header as an item of a lazy list. A row holds a link icon, the
 * subscription's label with its server count, and two small buttons that pass the subscription id
 * to the refresh and remove callbacks. If the subscription has a last-updated time, a second line
 * below the row says how long ago that was: in minutes under an hour, in whole hours after that.
 * Nothing is changed here; the caller supplies the server list and handles both actions.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.Subscription
import com.lanbetor.vpn.ui.theme.VpnRed
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.TextTertiary
import com.lanbetor.vpn.ui.theme.VpnCyan

@Composable
internal fun LazyItemScope.ServerListSubscriptionItem(sub: Subscription, subServers: List<Server>, onRefreshSubscription: (String) -> Unit, onRemoveSubscription: (String) -> Unit) { Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = 16.dp,
                bottom = 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            Icons.Filled.Link,
            null,
            Modifier.size(14.dp),
            tint = VpnCyan,
        )
        Spacer(Modifier.width(6.dp))
        // A blank name falls back to the URL, and the count is the size of the list passed in,
        // e.g. "Main (12)". The weight takes the spare width, so the buttons sit at the end.
        Text(
            "${sub.name.ifBlank { sub.url }} (${subServers.size})",
            Modifier.weight(1f),
            color = TextSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        IconButton(
            { onRefreshSubscription(sub.id) },
            Modifier.size(28.dp),
        ) {
            Icon(
                Icons.Filled.Refresh,
                null,
                Modifier.size(14.dp),
                tint = VpnCyan,
            )
        }
        IconButton(
            { onRemoveSubscription(sub.id) },
            Modifier.size(28.dp),
        ) {
            Icon(
                Icons.Filled.Delete,
                null,
                Modifier.size(14.dp),
                tint = VpnRed,
            )
        }
    }
    // Without a timestamp, the second line is not drawn at all.
    sub.lastUpdated?.let { updated ->
        val diff = System.currentTimeMillis() - updated
        // Integer division floors the elapsed milliseconds to whole minutes, e.g. 150_000 ms gives
        // 2.
        val mins = diff / 60_000
        // Below 60 minutes it shows minutes; otherwise it shows hours rounded down, e.g. 135
        // minutes gives 2 hours.
        val label = if (mins < 60) "${mins}мин назад" else "${mins / 60}ч назад"
        Text(
            "Обновлено: $label",
            Modifier.padding(start = 20.dp),
            color = TextTertiary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
