package com.lanbetor.vpn.mad

internal fun launchableApps(context: android.content.Context): List<Pair<String, String>> {
    val pm = context.packageManager
    val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
        .addCategory(android.content.Intent.CATEGORY_LAUNCHER)
    val flags = android.content.pm.PackageManager.MATCH_ALL
    // Packages with several launcher activities keep the first label; this app is excluded; order
    // is by label, ignoring case.
    return pm.queryIntentActivities(intent, flags)
        .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
        .distinctBy { it.first }
        .filter { it.first != context.packageName }
        .sortedBy { it.second.lowercase() }
}
