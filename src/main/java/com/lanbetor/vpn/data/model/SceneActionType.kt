/*
 * Lists the four kinds of action a SceneAction can perform.
 */
package com.lanbetor.vpn.data.model

enum class SceneActionType { CONNECT, DISCONNECT, SWITCH_SERVER, SWITCH_GROUP }
