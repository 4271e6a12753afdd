/*
 * Holds a device id with an optional label and status.
 */
package com.lanbetor.vpn.mad

data class MadDevice(val id: String, val label: String? = null, val status: String? = null)
