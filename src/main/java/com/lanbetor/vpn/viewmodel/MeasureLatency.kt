package com.lanbetor.vpn.viewmodel

import com.lanbetor.vpn.data.model.Server

import java.net.InetAddress

import renleno.Renleno

/**
 * Измеряет задержку до сервера через Renleno.pingServer,
 * при ошибке проверяет доступность хоста через InetAddress.isReachable.
 *
 * @param server Сервер для проверки
 * @return Задержка в мс, или -1 если недоступен
 */
internal fun measureServerLatency(server: Server): Int = try {
    Renleno.pingServer(server.address).toInt()
} catch (_: Exception) {
    // Запасной вариант: проверка доступности хоста
    val start = System.currentTimeMillis()
    // Drops the port, e.g. "example.org:443" becomes "example.org".
    val host  = server.address.split(":").first()
    // The time includes name lookup and waits at most 3000 ms. Unreachable hosts, and names or
    // probes that fail, yield -1.
    if (runCatching { InetAddress.getByName(host).isReachable(3000) }.getOrDefault(false))
        (System.currentTimeMillis() - start).toInt()
    else -1
}
