/*
 * Widget provider whose class name makes updateWidget use the pulse layout.
 */
package com.lanbetor.vpn.widget

class MadPulseWidget : VpnWidgetProvider()
