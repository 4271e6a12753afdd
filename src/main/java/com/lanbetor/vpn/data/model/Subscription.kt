/*
 * Describes a subscription by its name, URL and the ids of its servers, with a last-update time
 * that is null by default and auto-update on every 24 hours by default.
 */
package com.lanbetor.vpn.data.model

import java.util.UUID

data class Subscription(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val url: String = "",
    val serverIDs: List<String> = emptyList(),
    val lastUpdated: Long? = null,
    val autoUpdate: Boolean = true,
    val updateIntervalHours: Int = 24,
)
