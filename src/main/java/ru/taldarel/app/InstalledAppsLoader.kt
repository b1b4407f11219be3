package ru.taldarel.app

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Delegates entirely to loadInstalledDistractingApps with the same context.
 */
internal fun loadInstalledApps(context: Context): List<DistractingApp> = loadInstalledDistractingApps(context)

/**
 * The device's launcher apps, this app left out: id is the alias (so YouTube is "youtube"), title
 * the label, category the system's category title or empty.
 */
internal fun loadInstalledDistractingApps(context: Context): List<DistractingApp> {
    val packageManager = context.packageManager
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return packageManager.queryIntentActivities(launcher, 0)
        .map { it.activityInfo.applicationInfo }
        .filter { it.packageName != context.packageName }
        .map { info ->
            DistractingApp(
                id = aliasForPackage(info.packageName),
                title = packageManager.getApplicationLabel(info).toString(),
                category = ApplicationInfo.getCategoryTitle(context, info.category)?.toString().orEmpty()
            )
        }
        .distinctBy { it.id }
        .sortedBy { it.title.lowercase() }
}

/** Those of [packageNames] that are installed. */
internal fun installedPackagesAmong(context: Context, packageNames: List<String>): Set<String> =
    packageNames.filterTo(HashSet()) { name ->
        try {
            context.packageManager.getPackageInfo(name, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }
