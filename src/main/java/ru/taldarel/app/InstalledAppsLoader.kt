package ru.taldarel.app

import android.content.Context

/**
 * Delegates entirely to loadInstalledDistractingApps with the same context.
 */
internal fun loadInstalledApps(context: Context): List<DistractingApp> = loadInstalledDistractingApps(context)
