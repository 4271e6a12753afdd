package com.lanbetor.vpn.ui.screen

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Row click: removes the app's package when it was checked, adds it otherwise.
 */
class AppSelectorToggleAction(
    private val isChecked: Boolean,
    private val selected: SnapshotStateList<String>,
    private val app: AppEntry
) : () -> Unit {
    override fun invoke() {
        if (isChecked) selected.remove(app.packageName) else selected.add(app.packageName)
    }
}

/**
 * Checkbox change: follows the new checked value, never adding the same package twice.
 */
class AppSelectorCheckChange(
    private val selected: SnapshotStateList<String>,
    private val app: AppEntry
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (!checked) selected.remove(app.packageName)
        else if (app.packageName !in selected) selected.add(app.packageName)
    }
}
