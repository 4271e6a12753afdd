/*
 * Renders the main VPN screen with Jetpack Compose: a header, a large tappable connection card, a
 * route card for the current server, and an optional error line, all over a painted gradient
 * backdrop. MainScreen holds no VPN logic; it receives state, configs and callbacks, works out
 * whether any configuration exists, and passes that flag and one shared tap handler down to
 * ConnectionCard and RouteCard. Its only local state is an elapsed-seconds counter, refreshed by a
 * coroutine while connected and formatted by formatTime inside ConnectionCard. PowerOrb runs
 * infinite animations and draws different layers from them depending on the state.
 */
package com.lanbetor.vpn.ui.screen

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddLink
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.VpnGreen
import com.lanbetor.vpn.ui.theme.VpnPurple
import kotlinx.coroutines.delay

/**
 * Gradient colours for the connection card (heroTop to heroBottom) and for the power button
 * (lilac, violet, blue).
 */
private val heroTop = Color(0xFF302967)
private val heroBottom = Color(0xFF171832)
private val lilac = Color(0xFFA78BFF)
/**
 * Internal rather than private, so it can be read anywhere in the same module; here it tints the
 * power button gradient and its shadow.
 */
internal val violet = Color(0xFF6B49FF)
private val blue = Color(0xFF6488FF)

/**
 * Stateless apart from the timer: everything shown comes from parameters, so the screen only
 * changes when the caller recomposes it with new values after a callback acts. Callbacks are only
 * forwarded and never change VPN state here.
 */
@Composable
fun MainScreen(
    state: VpnState,
    appConfig: AppConfig,
    legacyConfig: VpnConfig,
    statusMessage: String,
    connectedSince: Long?,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onServersClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // Read during composition because CompositionLocals are only available there; the view is used
    // later by onTap for haptic feedback.
    val view = LocalView.current
    val activeServer = appConfig.activeServer
    // A legacy config counts as configured even with no active server; this flag decides whether a
    // tap connects or opens the server list.
    val hasConfig = activeServer != null || legacyConfig.isConfigured()

    // Ticks the connection timer once a second while connected.
    var elapsed by remember { mutableLongStateOf(0L) }
    // Keyed on both connectedSince and state, so the running loop is cancelled and restarted
    // whenever either changes. If state is CONNECTED but connectedSince is null, the else branch
    // runs and the timer shows 00:00.
    LaunchedEffect(connectedSince, state) {
        if (state == VpnState.CONNECTED && connectedSince != null) {
            while (true) {
                // Recomputed from the wall clock on each tick instead of incremented, so late
                // ticks cause no drift: with connectedSince 65,400 ms ago this gives 65, shown as
                // 01:05.
                elapsed = (System.currentTimeMillis() - connectedSince) / 1000
                delay(1_000)
            }
        } else {
            // Resets the counter whenever the screen leaves CONNECTED, so a later connection
            // starts from zero.
            elapsed = 0L
        }
    }

    // Every value the lambda reads is a remember key, so one instance is reused across
    // recompositions and rebuilt only when one of them changes; a missing key would let the tap
    // act on an old state.
    val onTap = remember(view, state, hasConfig, onConnect, onDisconnect, onServersClick) {
        {
            // Fires before the branch, so every tap that reaches this lambda gives feedback.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            when (state) {
                // Without any configuration, a tap opens the server list instead of trying to
                // connect.
                VpnState.DISCONNECTED -> if (hasConfig) onConnect() else onServersClick()
                // A tap during CONNECTING cancels the attempt through the same disconnect
                // callback.
                VpnState.CONNECTING,
                VpnState.CONNECTED -> onDisconnect()
                // Ignored here; ConnectionCard also disables its click target in this state.
                VpnState.DISCONNECTING -> Unit
            }
        }
    }

    // background comes before systemBarsPadding, so the dark colour spans behind the system bars
    // while the children are inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .systemBarsPadding()
    ) {
        // Drawn first so the Column paints over it; it fills the Box, not the scroll content, so
        // it stays put while the content scrolls.
        AuroraBackground()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(22.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .shadow(10.dp, RoundedCornerShape(19.dp))
                        .clip(RoundedCornerShape(19.dp))
                        .background(Color.White.copy(alpha = 0.86f))
                        .border(1.dp, Color.White, RoundedCornerShape(19.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.mad_mark),
                        contentDescription = "MAD",
                        modifier = Modifier.size(38.dp),
                        contentScale = ContentScale.Fit
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("MAD", color = TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 1.3.sp)
                    Text("ЛИЧНОЕ ПРОСТРАНСТВО", color = TextSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.1.sp)
                }
                IconButton(
                    onClick = onSettingsClick,
                    modifier = Modifier
                        .size(46.dp)
                        .shadow(9.dp, CircleShape)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.72f))
                        .border(1.dp, Color.White, CircleShape)
                ) {
                    // Clicks on this button go to onSettingsClick.
                    MainScreenComposables.settingsIcon()
                }
            }

            Spacer(Modifier.height(39.dp))
            Text(
                "Интернет —\nна вашей стороне.",
                color = TextPrimary,
                fontSize = 33.sp,
                lineHeight = 36.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = (-1.1).sp
            )
            Spacer(Modifier.height(8.dp))
            Text("Ваше соединение. Ваши правила.", color = TextSecondary, fontSize = 15.sp)
            Spacer(Modifier.height(25.dp))

            ConnectionCard(
                state = state,
                hasConfig = hasConfig,
                elapsedSeconds = elapsed,
                statusMessage = statusMessage,
                onTap = onTap
            )

            Spacer(Modifier.height(18.dp))
            // Falls back in order: server name, its address if the name is blank, then a fixed
            // label that depends on whether a legacy config exists.
            val routeName = activeServer?.name?.ifBlank { activeServer.address }
                ?: if (legacyConfig.isConfigured()) "Настроенный VPN" else "Добавить доступ"
            // Same priority as the title: protocol display name and address for an active server,
            // otherwise a fixed label.
            val routeSubtitle = if (activeServer != null) {
                "${activeServer.proto.displayName} · ${activeServer.address}"
            } else if (legacyConfig.isConfigured()) "Ваш персональный маршрут" else "Свой сервер или ссылка подписки"
            RouteCard(
                title = routeName,
                subtitle = routeSubtitle,
                hasConfig = hasConfig,
                onClick = onServersClick
            )

            // Shown only while disconnected and only for messages starting with one of two fixed
            // prefixes; other status text appears only in the card subtitle during CONNECTING.
            if (statusMessage.isNotBlank() && state == VpnState.DISCONNECTED &&
                (statusMessage.startsWith("Ошибка") || statusMessage.startsWith("Другой VPN"))
            ) {
                Spacer(Modifier.height(12.dp))
                Text(statusMessage, color = Color(0xFFB13F57), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 8.dp))
            }
            Spacer(Modifier.height(26.dp))
        }
    }
}

/**
 * Paints a light vertical gradient plus two soft colour blobs. Each radial gradient uses the same
 * center and radius as its circle, so the colour fades to transparent exactly at the circle edge.
 */
@Composable
private fun AuroraBackground() {
    Canvas(Modifier.fillMaxSize()) {
        drawRect(Brush.verticalGradient(listOf(Color(0xFFF6F7FD), Color(0xFFEDEDFC))))

        drawCircle(
            brush = Brush.radialGradient(
                listOf(Color(0xFFD7C6FF).copy(alpha = 0.72f), Color.Transparent),
                center = Offset(size.width * 0.91f, size.height * 0.16f),
                radius = size.width * 0.88f
            ),
            radius = size.width * 0.88f,
            center = Offset(size.width * 0.91f, size.height * 0.16f)
        )

        // Centred on the left edge at x = 0, so only the right half of this blob lies on screen.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(Color(0xFFBFCBFF).copy(alpha = 0.48f), Color.Transparent),
                center = Offset(0f, size.height * 0.82f),
                radius = size.width * 0.88f
            ),
            radius = size.width * 0.88f,
            center = Offset(0f, size.height * 0.82f)
        )
    }
}

/**
 * Maps state to the title and subtitle and draws the hero card; the whole card is one click target
 * that calls onTap.
 */
@Composable
private fun ConnectionCard(
    state: VpnState,
    hasConfig: Boolean,
    elapsedSeconds: Long,
    statusMessage: String,
    onTap: () -> Unit
) {
    val shape = RoundedCornerShape(38.dp)
    val title = when (state) {
        VpnState.DISCONNECTED -> if (hasConfig) "Подключить VPN" else "Начните с доступа"
        VpnState.CONNECTING -> "Подключаемся…"
        VpnState.CONNECTED -> "VPN подключён"
        VpnState.DISCONNECTING -> "Отключаем…"
    }
    // Only CONNECTING shows statusMessage, with a default text when it is blank; CONNECTED appends
    // the formatted timer.
    val subtitle = when (state) {
        VpnState.DISCONNECTED -> if (hasConfig) "Коснитесь, чтобы защитить соединение" else "Добавьте маршрут для подключения"
        VpnState.CONNECTING -> statusMessage.ifBlank { "Создаём защищённое соединение" }
        VpnState.CONNECTED -> "Соединение защищено · ${formatTime(elapsedSeconds)}"
        VpnState.DISCONNECTING -> "Завершаем соединение"
    }

    // Fixed 402 dp height. clip comes before background and clickable so the gradient and the
    // ripple both follow the rounded corners; clicks are disabled while disconnecting, and the
    // title doubles as the accessibility click label.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(402.dp)
            .clip(shape)
            .background(Brush.linearGradient(listOf(heroTop, heroBottom)))
            .clickable(enabled = state != VpnState.DISCONNECTING, onClickLabel = title, role = Role.Button, onClick = onTap),
        contentAlignment = Alignment.TopStart
    ) {
        // Declared before the Column, so this glow stays behind the text and the orb.
        Canvas(Modifier.fillMaxSize()) {
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF7A5BFF).copy(alpha = 0.48f), Color.Transparent),
                    center = Offset(size.width * 0.82f, size.height * 0.12f),
                    radius = size.width * 0.96f
                ),
                radius = size.width * 0.96f,
                center = Offset(size.width * 0.82f, size.height * 0.12f)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 22.dp, vertical = 23.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Bolt, null, Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.85f))
                Spacer(Modifier.width(7.dp))
                Text("ЗАЩИЩЁННОЕ СОЕДИНЕНИЕ", color = Color.White.copy(alpha = 0.77f), fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp, maxLines = 1, modifier = Modifier.weight(1f))
                // The status dot is VpnGreen only in CONNECTED; every other state uses translucent
                // white.
                Box(
                    Modifier
                        .size(8.dp)
                        .background(
                            if (state == VpnState.CONNECTED) VpnGreen else Color.White.copy(alpha = 0.45f),
                            CircleShape
                        )
                )
            }

            Spacer(Modifier.height(21.dp))
            PowerOrb(state)
            Spacer(Modifier.height(16.dp))
            Text(title, color = Color.White, fontSize = 27.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 30.sp, maxLines = 1)
            Spacer(Modifier.height(7.dp))
            Text(
                subtitle,
                color = Color(0xFFBBBAD5),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp
            )
        }
    }
}

/**
 * Both animations run in every state; the state only chooses which layers use them.
 */
@Composable
private fun PowerOrb(state: VpnState) {
    val transition = rememberInfiniteTransition(label = "power orb")
    // Goes from 0 to 1 over 1.8 s, then jumps back to 0.
    val pulse by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1_800, easing = FastOutSlowInEasing), RepeatMode.Restart),
        label = "pulse"
    )
    // A full 360 degrees every 1.3 s at constant speed; only the CONNECTING arc reads it.
    val spin by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1_300, easing = LinearEasing)),
        label = "spin"
    )

    Box(Modifier.size(228.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val center = Offset(size.width / 2f, size.height / 2f)
            // Static rings at 0.48 and 0.39 of the width, about 109 dp and 89 dp in the 228 dp
            // box.
            drawCircle(Color.White.copy(alpha = 0.12f), size.width * 0.48f, center, style = Stroke(1.5.dp.toPx()))
            drawCircle(Color.White.copy(alpha = 0.12f), size.width * 0.39f, center, style = Stroke(1.5.dp.toPx()))

            if (state == VpnState.CONNECTING || state == VpnState.CONNECTED) {
                // Expanding ring: at pulse 0 it has radius 0.35 w (about 80 dp) and alpha 0.52; at
                // pulse 1 it reaches 0.48 w, the outer ring, with alpha 0, so it fades as it
                // grows.
                drawCircle(
                    Color(0xFFAC9AFF).copy(alpha = (1f - pulse) * 0.52f),
                    size.width * (pulse * 0.13f + 0.35f),
                    center,
                    style = Stroke(2.dp.toPx())
                )
            }
            if (state == VpnState.CONNECTING) {
                // A diameter of 0.78 w gives a radius of 0.39 w, so the 70 degree spinning arc
                // runs along the inner static ring.
                val orbitSize = size.width * 0.78f
                drawArc(
                    color = Color.White.copy(alpha = 0.75f),
                    startAngle = spin,
                    sweepAngle = 70f,
                    useCenter = false,
                    topLeft = Offset(center.x - orbitSize / 2f, center.y - orbitSize / 2f),
                    size = Size(orbitSize, orbitSize),
                    style = Stroke(3.dp.toPx())
                )
            }
            // Drawn after the rings, so the glow lies over them; with no explicit center the
            // gradient is centred in the draw area.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF8D70FF).copy(alpha = 0.47f), Color.Transparent)
                ),
                radius = size.width * 0.49f,
                center = center
            )
        }

        // The 150 dp button is drawn over the Canvas and centred by the Box; its 75 dp radius
        // stays inside the 89 dp inner ring.
        Box(
            modifier = Modifier
                .size(150.dp)
                .shadow(24.dp, CircleShape, ambientColor = violet, spotColor = violet)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(lilac, violet, blue)))
                .border(1.dp, Color.White.copy(alpha = 0.33f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.PowerSettingsNew, null, Modifier.size(57.dp), tint = Color.White)
        }
    }
}

/**
 * Clickable summary of the route; title and subtitle come from MainScreen, and only the small
 * label and the icon react to hasConfig.
 */
@Composable
private fun RouteCard(title: String, subtitle: String, hasConfig: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(29.dp)
    // padding comes after clickable, so the padded area is part of the click target and the
    // ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(16.dp, shape, ambientColor = Color(0x222D2861), spotColor = Color(0x222D2861))
            .clip(shape)
            .background(Color.White.copy(alpha = 0.81f))
            .border(1.dp, Color.White.copy(alpha = 0.91f), shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 17.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(53.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFFECE9FF)),
            contentAlignment = Alignment.Center
        ) {
            // The icon and the label switch on the same hasConfig flag as the connect logic.
            Icon(
                imageVector = if (hasConfig) Icons.Filled.Public else Icons.Filled.AddLink,
                contentDescription = null,
                modifier = Modifier.size(27.dp),
                tint = VpnPurple
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(if (hasConfig) "ВАШ МАРШРУТ" else "ВАШ ДОСТУП", color = TextSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(3.dp))
            Text(title, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(4.dp))
        Icon(Icons.Filled.ArrowForwardIos, null, Modifier.size(17.dp), tint = TextSecondary)
    }
}

/**
 * Under an hour gives mm:ss, for example 125 becomes 02:05; from 3,600 on, unpadded hours are
 * added, for example 3,725 becomes 1:02:05.
 */
private fun formatTime(seconds: Long): String = if (seconds >= 3_600) {
    "%d:%02d:%02d".format(seconds / 3_600, (seconds % 3_600) / 60, seconds % 60)
} else {
    "%02d:%02d".format(seconds / 60, seconds % 60)
}
