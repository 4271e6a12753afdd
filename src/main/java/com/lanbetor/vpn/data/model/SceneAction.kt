/*
 * Pairs a scene action type, CONNECT by default, with an optional target id that defaults to null.
 */
package com.lanbetor.vpn.data.model

data class SceneAction(
    val type: SceneActionType = SceneActionType.CONNECT,
    val targetID: String? = null,
)
