/*
 * Renders one lazy-list entry that prompts the user to add a server. It shows a translucent card
 * with an icon badge, a bold heading, a line of explanatory text and a full-width button. The
 * class holds only the click callback. The composable extension invoke draws the card and can run
 * only where a LazyItemScope receiver is available, such as a lazy list's item content. Tapping
 * the button calls onAddServer with no arguments.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.VpnPurple

/**
 * onAddServer is passed unchanged to the button's onClick, and the card keeps no state of its own.
 */
internal class AddServerItem(
    private val onAddServer: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.88f)),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    modifier = Modifier
                        .size(62.dp)
                        .background(Color(0xFFECE9FF), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Dns,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = VpnPurple,
                    )
                }
                // The spacers set the vertical rhythm: 20 dp after the badge, 8 dp between the
                // heading and the body, and 22 dp before the button.
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "Ваше пространство начинается здесь",
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Добавьте персональный сервер или ссылку подписки, чтобы подключить VPN.",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(22.dp))
                Button(
                    onClick = onAddServer,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(17.dp),
                ) {
                    Text("Добавить", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
