package com.lanbetor.vpn.viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Тип для разбора полученного конфига в doConnectWithServer.
 */
private object DoConnectWithServerParsedToken : TypeToken<Map<String, Any?>>()
