/*
 * Maps each settings-row icon key to a drawable resource id, so settings code can pass a key
 * around and read its icon field when drawing. Constant names and resource names do not always
 * match, as CANDLE and PRO show.
 */
package ru.taldarel.app

import androidx.annotation.DrawableRes

/** Ключ иконки пункта настроек. */
enum class SettingsIconKind(@DrawableRes val icon: Int) {
    PRAYER(R.drawable.ic_set_prayer),
    CANDLE(R.drawable.ic_nav_prayer),
    REPEAT(R.drawable.ic_repeat),
    ALERT(R.drawable.ic_alert_circle),
    MOON(R.drawable.ic_moon),
    DEVICE(R.drawable.ic_device),
    APPS(R.drawable.ic_set_apps),
    FOCUS(R.drawable.ic_set_focus),
    DURATION(R.drawable.ic_set_duration),
    CLOCK(R.drawable.ic_set_clock),
    BELL(R.drawable.ic_set_bell),
    BIBLE(R.drawable.ic_set_bible),
    STATS(R.drawable.ic_set_stats),
    JOURNAL(R.drawable.ic_set_journal),
    PRO(R.drawable.ic_set_church),
    SHARE(R.drawable.ic_set_share),
    STAR(R.drawable.ic_set_star),
}
