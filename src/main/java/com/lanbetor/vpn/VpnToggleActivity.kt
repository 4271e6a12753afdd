package com.lanbetor.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.VpnStateStore
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.service.TurnVpnService

/**
 * Переключает VPN из виджета или ярлыка, не показывая приложение. Если нужно системное
 * разрешение на VPN или маршрута ещё нет, открывает MainActivity.
 */
class VpnToggleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = VpnStateStore.get(this)
        val service = Intent(this, TurnVpnService::class.java)
        when {
            // A connection in progress is cancelled; DISCONNECTING is left alone.
            state == VpnState.CONNECTED || state == VpnState.CONNECTING ->
                startService(service.setAction(TurnVpnService.ACTION_STOP))
            state == VpnState.DISCONNECTING -> Unit
            // Without a route (the widget shows "set up") the app opens too.
            VpnService.prepare(this) != null || AppConfig.load(this).activeServer == null ->
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else -> startForegroundService(service.setAction(TurnVpnService.ACTION_QUICK_CONNECT))
        }
        finish()
    }
}
