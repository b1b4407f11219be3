/*
 * Navigation tabs, each pairing a display label with a drawable icon resource.
 */
package ru.taldarel.app

enum class NavTab(val label: String, val icon: Int) {
    HOME("Главная", R.drawable.ic_nav_home),
    PRAYER("Молитва", R.drawable.ic_nav_prayer),
    SETTINGS("Настройки", R.drawable.ic_nav_settings)
}
