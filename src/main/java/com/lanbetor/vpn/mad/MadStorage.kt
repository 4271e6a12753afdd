package com.lanbetor.vpn.mad

/**
 * Key-value store behind MadApi and MadViewModel: session, installation id, cached access and a
 * pending Telegram flow. get returns null for a missing key.
 */
interface MadStorage {
    fun get(key: String): String?
    fun put(key: String, value: String)
    fun remove(key: String)
}
