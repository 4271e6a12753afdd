/*
 * Immutable group record: each instance built without an id gets a fresh random UUID string, while
 * copy() keeps the existing id unless one is passed.
 */
package com.lanbetor.vpn.data.model

import java.util.UUID

data class ProxyGroup(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val type: GroupType = GroupType.SELECT,
    val serverIDs: List<String> = emptyList(),
    val testURL: String = "https://www.gstatic.com/generate_204",
    val testInterval: Int = 300,
    val tolerance: Int = 50,
)
