/*
 * Lists the three kinds of condition a scene can use.
 */
package com.lanbetor.vpn.data.model

enum class SceneConditionType { SSID, NETWORK_TYPE, TIME_RANGE }
