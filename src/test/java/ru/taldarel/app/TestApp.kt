/*
 * Shared helpers for the app's Robolectric tests. They give access to the preferences file the
 * tests seed and read, register fake installed apps in the shadow package manager, and start
 * MainActivity with a test WorkManager and, unless asked otherwise, onboarding already done.
 * Extensions on ComposeTestRule find, click and wait for nodes by their text, and advance the
 * Compose clock.
 */
package ru.taldarel.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

internal val appContext: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Every test seeds and checks state through this one private preferences file.
 */
internal fun prefs(): SharedPreferences =
    appContext.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)

/** Installs an app with a launcher (or, with [category] HOME, a home-screen) activity. */
internal fun installApp(packageName: String, label: String, category: String = Intent.CATEGORY_LAUNCHER) {
    // The label is set as nonLocalizedLabel, so loadLabel returns it without any resources. The
    // resolve info makes the package answer ACTION_MAIN queries with the given category.
    val application = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
    }
    val packageManager = shadowOf(appContext.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = application
    })
    packageManager.addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(category),
        ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                applicationInfo = application
            }
        }
    )
}

/** Launches the app as Android does, onboarding already done unless [newUser]. */
internal fun launchApp(newUser: Boolean = false, intent: Intent? = null): ActivityScenario<MainActivity> {
    // commit() is synchronous, so the onboarding flag is stored before the activity reads it.
    if (!newUser) prefs().edit().putBoolean(PREF_ONBOARDING_DONE, true).commit()
    // A test WorkManager is set up only when none is initialized yet, because several launches run
    // in one process.
    if (!WorkManager.isInitialized()) WorkManagerTestInitHelper.initializeTestWorkManager(appContext)
    // Callers close the returned scenario with use, which destroys the activity before the next
    // launch.
    return if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
}

/** Clicks the clickable node with this text, scrolling to it first when it sits in a scrolling column. */
internal fun ComposeTestRule.click(text: String) {
    // Requiring a click action skips plain text nodes that carry the same words.
    val matcher = hasText(text) and hasClickAction()
    // Lists load off the main thread, so the node may come a moment later.
    waitUntil(5_000L) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    // onNode fails when more than one clickable node matches, so the text must be unique among
    // clickable nodes.
    val node = onNode(matcher)
    try {
        node.performScrollTo()
    } catch (_: AssertionError) {
        // Not in a scrolling column.
    }
    node.performClick()
    waitForIdle()
}

internal fun ComposeTestRule.shows(text: String) {
    // waitUntil throws after 5 s, so this works as an assertion that some node contains the text.
    waitUntil(5_000L) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
}

/** Lets [seconds] of the app's time pass. */
internal fun ComposeTestRule.pass(seconds: Long) {
    // Moves only the Compose test clock, in one-second steps, not System.currentTimeMillis. For
    // example, 90 gives ninety advances of 1 000 ms.
    repeat(seconds.toInt()) { mainClock.advanceTimeBy(1_000L) }
    waitForIdle()
}
