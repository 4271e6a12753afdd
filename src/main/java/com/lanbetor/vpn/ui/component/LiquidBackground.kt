/*
 * Draws an animated backdrop whose accent colors follow the VPN state and whose blob positions
 * follow one infinitely repeating phase value. The canvas redraws as phase advances: a dark base
 * fill, then five fading circles offset by the sine and cosine of that phase, scaled per blob.
 */
package com.lanbetor.vpn.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.lanbetor.vpn.data.VpnState
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Full-bleed procedurally-drawn liquid background. Renders a few soft
 * radial gradients that drift slowly around the canvas, with the accent color
 * derived from the current [state] — blue for disconnected, purple for
 * transitions, and green for connected.
 */
@Composable
fun LiquidBackground(state: VpnState, modifier: Modifier = Modifier) {
    // The when must be exhaustive over VpnState; the pair fills the first two blobs, and the
    // fourth and fifth blobs reuse it at reduced alpha.
    val (primaryColor, secondaryColor) = when (state) {
        VpnState.DISCONNECTED -> Color(0x264D66CC) to Color(0x1F263380)
        VpnState.CONNECTING, VpnState.DISCONNECTING -> Color(0x268040E6) to Color(0x1F9933B3)
        VpnState.CONNECTED -> Color(0x2600C099) to Color(0x1F0080D9)
    }

    // This color stays the same in every state, so one blob never changes tint.
    val tertiaryColor = Color(0x331A3366)

    val transition = rememberInfiniteTransition(label = "liquid")
    // 0..1000 wave cycle driving several blob centers around the canvas.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(100_000, easing = LinearEasing),
        ),
        label = "phase",
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        // Center is a fraction of width and height, radius a fraction of the shorter side, and
        // speed a multiplier on the shared phase.
        data class Blob(
            val cx: Float,
            val cy: Float,
            val radius: Float,
            val speed: Float,
            val color: Color,
        )

        val w = size.width
        val h = size.height
        val r = min(w, h)

        // Near-black base layer underneath the blobs.
        drawRect(color = Color(0xFF080A14))

        val blobs = listOf(
            Blob(cx = 0.3f, cy = 0.2f, radius = 0.5f, speed = 0.15f, color = primaryColor),
            Blob(cx = 0.7f, cy = 0.4f, radius = 0.45f, speed = 0.12f, color = secondaryColor),
            Blob(cx = 0.5f, cy = 0.7f, radius = 0.55f, speed = 0.10f, color = tertiaryColor),
            Blob(cx = 0.2f, cy = 0.6f, radius = 0.35f, speed = 0.18f, color = primaryColor.copy(alpha = primaryColor.alpha * 0.5f)),
            Blob(cx = 0.8f, cy = 0.15f, radius = 0.30f, speed = 0.14f, color = secondaryColor.copy(alpha = secondaryColor.alpha * 0.7f)),
        )

        // Blobs are drawn in list order, so later ones paint over earlier ones where they overlap.
        blobs.forEach { blob ->
            val t = phase * blob.speed
            // Drift is ±0.15 of the width here and ±0.12 of the height below. At phase 0 on a
            // 1000×2000 canvas, the first blob sits at x 300 and y (0.2+0.12)×2000 = 640, with
            // radius 500.
            val bx = (blob.cx + sin(1.3f * t) * 0.15f) * w
            val by = (blob.cy + cos(t * 0.9f) * 0.12f) * h
            // The gradient and the circle share center and radius, so each color fades to
            // transparent exactly at the circle's edge.
            val radiusPx = blob.radius * r
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(blob.color, Color.Transparent),
                    center = Offset(bx, by),
                    radius = radiusPx,
                ),
                radius = radiusPx,
                center = Offset(bx, by),
            )
        }
    }
}
