/*
 * Declares fourteen screen constants; reordering them changes their ordinal values.
 */
package ru.taldarel.app

enum class Screen {
    Home,
    PrayerTimer,
    Prayers,
    CustomPrayer,
    Stats,
    Journal,
    Settings,
    FocusMode,
    ScripturePicker,
    AppSelection,
    InstalledApps,
    Pro,
    Diagnostics,
    Onboarding
}
