/*
 * Builds the quick-pick list from installed packages, checking every candidate's packages plus the
 * already selected ids against the package manager.
 */
package ru.taldarel.app

import android.content.Context

internal fun loadQuickPickList(selectedAppIds: Set<String>, context: Context): List<QuickPickEntry> {
    val packageIds = quickPickCandidates
        .flatMap { candidate -> candidate.packages }
        .plus(selectedAppIds)
    return buildQuickPickList(
        installedPackages = installedPackagesAmong(context, packageIds),
        selectedIds = selectedAppIds,
    )
}
