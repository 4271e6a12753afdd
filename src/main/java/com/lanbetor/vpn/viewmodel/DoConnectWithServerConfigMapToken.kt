package com.lanbetor.vpn.viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Тип для разбора конфига в doConnectWithServer.
 */
private object DoConnectWithServerConfigMapToken : TypeToken<Map<String, Any>>()
