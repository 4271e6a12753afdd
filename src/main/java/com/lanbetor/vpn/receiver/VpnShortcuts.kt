package com.lanbetor.vpn.receiver

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import com.lanbetor.vpn.MainActivity
import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.VpnStateStore
import com.lanbetor.vpn.mad.text

/**
 * Динамический ярлык лаунчера: включает или выключает VPN через MainActivity.onNewIntent.
 */
object VpnShortcuts {
    /** Label and icon follow the state: connected (or connecting) offers disconnect. */
    fun update(context: Context) {
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return
        val on = VpnStateStore.get(context).let { it == VpnState.CONNECTED || it == VpnState.CONNECTING }
        val intent = Intent("space.madvpn.mobile.TOGGLE").setClass(context, MainActivity::class.java)
        val shortcut = ShortcutInfo.Builder(context, "toggle")
            .setShortLabel(text(context, if (on) "shortcut.disconnect" else "shortcut.connect"))
            .setLongLabel(text(context, if (on) "shortcut.disconnect.description" else "shortcut.connect.description"))
            .setIcon(Icon.createWithResource(context, if (on) R.drawable.ic_shortcut_on else R.drawable.ic_shortcut_off))
            .setIntent(intent)
            .build()
        // Launchers may refuse dynamic shortcuts (rate limit); the next state change retries.
        runCatching { manager.dynamicShortcuts = listOf(shortcut) }
    }
}
