package com.lanbetor.vpn.data.model

/**
 * One trigger of a scene: value is read as the type says (an SSID, "wifi"/"cellular", or a range
 * such as "09:00-18:00").
 */
data class SceneCondition(
    val type: SceneConditionType = SceneConditionType.SSID,
    val value: String = "",
)
