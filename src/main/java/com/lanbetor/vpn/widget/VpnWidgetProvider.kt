package com.lanbetor.vpn.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.RemoteViews

import com.lanbetor.vpn.MainActivity
import com.lanbetor.vpn.R
import com.lanbetor.vpn.VpnToggleActivity
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.VpnStateStore
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.mad.MadRoutes
import com.lanbetor.vpn.mad.text
import com.lanbetor.vpn.service.TurnVpnService

/**
 * Виджет на рабочем столе для быстрого управления VPN.
 *
 * Отображает текущий статус VPN и позволяет подключить/отключить VPN
 * одним нажатием без открытия основного приложения.
 *
 * Features:
 * - Status display: State (on/off), server name, icon
 * - Toggle button: Connect/disconnect VPN
 * - Server info: Shows selected server name
 *
 * @see AppWidgetProvider
 * @see VpnStateStore
 * @see TurnVpnService
 */
open class VpnWidgetProvider : AppWidgetProvider() {

    /**
     * Обрабатывает обновление виджета.
     *
     * @param context Контекст приложения
     * @param manager Менеджер виджетов
     * @param ids ID виджетов для обновления
     */
    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        for (widgetId in ids) {
            updateWidget(context, manager, widgetId)
        }
    }

    /**
     * Обновляет виджет при изменении его размеров.
     *
     * @param context Контекст приложения
     * @param manager Менеджер виджетов
     * @param widgetId ID виджета
     * @param options Новые опции виджета
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        manager: AppWidgetManager,
        widgetId: Int,
        options: Bundle
    ) {
        // A resize redraws the widget fully. The new options are not read.
        updateWidget(context, manager, widgetId)
    }

    companion object {
        /**
         * Обновляет отображение виджета в соответствии с текущим состоянием.
         *
         * Обновляет:
         * - Иконка и фон состояния (подключен / подключение / отключен)
         * - Имя выбранного сервера
         * - Кнопка toggle (connect/disconnect)
         * - Контент описание для доступности
         *
         * @param context Контекст приложения
         * @param manager Менеджер виджетов
         * @param widgetId ID конкретного виджета
         */
        fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val info = manager.getAppWidgetInfo(widgetId)
            // Null widget info gives "", which selects widget_vpn. Layouts are chosen by
            // class-name suffix, so renaming a subclass changes its layout.
            val providerClass = info?.provider?.className ?: ""
            val layoutId = when {
                providerClass.endsWith("MadPulseWidget") -> R.layout.widget_pulse
                providerClass.endsWith("MadDashboardWidget") -> R.layout.widget_dashboard
                else -> R.layout.widget_vpn
            }
            val views = RemoteViews(context.packageName, layoutId)

            val state = VpnStateStore.get(context)
            val isOn = state == VpnState.CONNECTED
            val isBusy = state == VpnState.CONNECTING || state == VpnState.DISCONNECTING
            // A config that fails to load is treated as no server, so the route row shows
            // widget.setup.
            val server = runCatching { AppConfig.load(context).activeServer }.getOrNull()
            val isRu = context.resources.configuration.locales[0].language == "ru"
            // The flag and a space are prefixed only when MadRoutes.flag returns non-null.
            val routeName = server?.let {
                "${MadRoutes.flag(it.name)?.let { flag -> "$flag " }.orEmpty()}${MadRoutes.title(it.name, isRu)}"
            }

            val status = when (state) {
                VpnState.CONNECTED -> "vpn.on"
                VpnState.CONNECTING -> "home.connecting"
                VpnState.DISCONNECTING -> "home.disconnecting"
                else -> "vpn.off"
            }
            views.setTextViewText(R.id.widget_status, text(context, status))
            views.setTextViewText(R.id.widget_route, routeName ?: text(context, "widget.setup"))

            views.setImageViewResource(
                R.id.widget_icon,
                if (isOn) R.drawable.widget_power_on else R.drawable.widget_power_off,
            )
            // Connecting and disconnecting share the "on" orb. Only the alpha below tells them
            // apart from connected.
            views.setInt(
                R.id.widget_icon,
                "setBackgroundResource",
                when {
                    isOn -> R.drawable.widget_orb_on
                    isBusy -> R.drawable.widget_orb_on
                    else -> R.drawable.widget_orb_off
                },
            )
            // Opacity is 255 when connected, 205 when connecting or disconnecting, and 140
            // otherwise.
            views.setInt(R.id.widget_icon, "setImageAlpha", if (isOn) 255 else if (isBusy) 205 else 140)
            // Busy states are described as disconnect, the same as connected.
            views.setContentDescription(
                R.id.widget_icon,
                text(context, if (isOn || isBusy) "vpn.disconnect" else "vpn.connect"),
            )

            if (providerClass.endsWith("MadDashboardWidget")) {
                val prefs = context.getSharedPreferences("mad_settings", Context.MODE_PRIVATE)
                val ping = prefs.getInt("ping", -1)
                val pingAge = System.currentTimeMillis() - prefs.getLong("ping_time", 0L)
                val pingRoute = prefs.getString("ping_route", null)
                // Сохранённый пинг показывается, только если он свежий и относится к текущему серверу
                val cachedPing = if (pingAge in 0..300_000) ping.takeIf { pingRoute == server?.id } ?: -1 else -1
                views.setTextViewText(
                    R.id.widget_ping,
                    if (cachedPing >= 0) text(context, "routes.tcp.latency", cachedPing) else text(context, "routes.tcp.waiting"),
                )
                val since = TurnVpnService.connectedSince.value
                // Converts wall-clock since into the elapsed-realtime base. A session that started
                // 10 s ago gives base = now - 10000, so it shows 00:10. When not connected the
                // timer is stopped at zero.
                val duration = if (isOn && since > 0L) System.currentTimeMillis() - since else 0L
                views.setChronometer(R.id.widget_timer, SystemClock.elapsedRealtime() - duration, null, isOn)
            }

            val toggleIntent = Intent(context, VpnToggleActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // widgetId as the request code keeps one toggle PendingIntent per widget.
            // FLAG_UPDATE_CURRENT refreshes it on each redraw.
            val togglePending = PendingIntent.getActivity(
                context, widgetId, toggleIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.widget_icon, togglePending)

            val openIntent = Intent(context, MainActivity::class.java)
            // The request code is offset by 10_000, e.g. widget 7 uses 7 for toggle and 10007 for
            // open.
            val openPending = PendingIntent.getActivity(
                context, widgetId + 10_000, openIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The icon has its own handler, so a tap on it toggles instead of opening
            // MainActivity.
            views.setOnClickPendingIntent(R.id.widget_root, openPending)

            manager.updateAppWidget(widgetId, views)
        }

        /**
         * Обновляет все виджеты на рабочем столе.
         *
         * @param context Контекст приложения
         */
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            // Widgets of a provider class missing from this list are never refreshed here.
            val providers = listOf(
                VpnWidgetProvider::class.java,
                MadPulseWidget::class.java,
                MadDashboardWidget::class.java,
            )
            for (provider in providers) {
                // runCatching keeps one failing widget from stopping the others.
                manager.getAppWidgetIds(ComponentName(context, provider)).forEach { id ->
                    runCatching { updateWidget(context, manager, id) }
                }
            }
        }
    }
}
