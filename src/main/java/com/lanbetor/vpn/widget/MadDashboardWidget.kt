/*
 * Widget provider whose class name makes updateWidget use the dashboard layout.
 */
package com.lanbetor.vpn.widget

class MadDashboardWidget : VpnWidgetProvider()
