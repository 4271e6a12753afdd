package com.lanbetor.vpn.viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Тип для разбора JSON-конфига в legacy-подключении (doConnectLegacy).
 */
private object DoConnectLegacyParsedToken : TypeToken<Map<String, Any?>>()
