/*
 * Lists apps with a launcher activity as package-name/label pairs, excluding this app, sorted by
 * label ignoring case.
 */
package com.lanbetor.vpn.mad

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

internal fun launchableApps(context: Context): List<Pair<String, String>> {
    val pm = context.packageManager
    val intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
    return pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
        .distinctBy { it.first }
        .filter { it.first != context.packageName }
        .sortedBy { it.second.lowercase() }
}
