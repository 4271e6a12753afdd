/*
 * Bundles named callbacks into one value; every callback defaults to a lambda that does nothing,
 * so a caller passes only the handlers it needs.
 */
package com.lanbetor.vpn.mad

/**
 * As a data class, copy can swap single handlers, and equality compares each lambda by instance.
 */
data class MadActions(
    val email: (String) -> Unit = {},
    val verify: (String) -> Unit = {},
    val changeEmail: () -> Unit = {},
    val telegram: () -> Unit = {},
    val cancelTelegram: () -> Unit = {},
    val refresh: () -> Unit = {},
    val selectDevice: (String) -> Unit = {},
    val toggle: () -> Unit = {},
    val route: (String) -> Unit = {},
    val favorite: (String) -> Unit = {},
    val check: (Boolean) -> Unit = {},
    val logout: () -> Unit = {},
    val open: (String) -> Unit = {},
    val diagnostics: () -> Unit = {},
    val addWidget: () -> Unit = {},
    val system: () -> Unit = {},
    val language: () -> Unit = {},
    val share: (String) -> Unit = {},
)
