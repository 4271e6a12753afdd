/*
 * Describes a scene as a named list of conditions plus one action, with an enabled flag and a
 * random UUID id by default.
 */
package com.lanbetor.vpn.data.model

import java.util.UUID

data class Scene(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val conditions: List<SceneCondition> = emptyList(),
    val action: SceneAction = SceneAction(),
    val enabled: Boolean = true,
)
