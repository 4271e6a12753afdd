/*
 * An immutable value that carries a route's id, name, protocol and config strings.
 */
package com.lanbetor.vpn.mad

data class MadRoute(val id: String, val name: String, val protocol: String, val config: String)
