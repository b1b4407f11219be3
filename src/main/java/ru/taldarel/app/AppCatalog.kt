/*
 * Maps short aliases to Android package names and builds the quick-pick list of apps the user may
 * mark as distracting. knownApps groups several packages under one alias. The lookup helpers fall
 * back to treating an id as its own package, so an id in quickPickCandidates or in the saved
 * selections may be either an alias or a package name. buildQuickPickList merges the candidates
 * with the installed package set and the selected ids.
 */
package ru.taldarel.app

val knownApps: List<KnownApp> = listOf(
    KnownApp("youtube", "YouTube", listOf("com.google.android.youtube", "com.google.android.apps.youtube.music")),
    KnownApp("telegram", "Telegram", listOf("org.telegram.messenger", "org.telegram.messenger.web", "org.thunderdog.challegram")),
    KnownApp("instagram", "Instagram", listOf("com.instagram.android")),
    KnownApp("vk", "VK", listOf("com.vkontakte.android", "com.vk.im"))
)

/**
 * This is initialized after knownApps because it is declared later in the same file, so
 * packagesForAlias already sees the alias table here.
 */
val quickPickCandidates: List<QuickPickApp> = listOf(
    QuickPickApp("youtube", "YouTube", "Видео", packagesForAlias("youtube")),
    QuickPickApp("telegram", "Telegram", "Сообщения", packagesForAlias("telegram")),
    QuickPickApp("instagram", "Instagram", "Социальные сети", packagesForAlias("instagram")),
    QuickPickApp("vk", "VK", "Социальные сети", packagesForAlias("vk")),
    QuickPickApp("com.vk.vkvideo", "VK Видео", "Видео", listOf("com.vk.vkvideo")),
    QuickPickApp("ru.rutube.app", "Rutube", "Видео", listOf("ru.rutube.app")),
    QuickPickApp("ru.zen.android", "Дзен", "Лента", listOf("ru.zen.android")),
    QuickPickApp("ru.ok.android", "Одноклассники", "Социальные сети", listOf("ru.ok.android")),
    QuickPickApp("com.zhiliaoapp.musically", "TikTok", "Видео", listOf("com.zhiliaoapp.musically")),
    QuickPickApp("com.whatsapp", "WhatsApp", "Сообщения", listOf("com.whatsapp")),
    QuickPickApp("ru.oneme.app", "MAX", "Сообщения", listOf("ru.oneme.app"))
)

fun packagesForAlias(appId: String): List<String> {
    // An unknown id comes back as a one-item list, so "com.whatsapp" maps to
    // listOf("com.whatsapp").
    return knownApps.firstOrNull { it.alias == appId }?.packages ?: listOf(appId)
}

fun aliasForPackage(packageName: String): String {
    // This is the reverse of packagesForAlias: "com.vk.im" gives "vk", and a package in no group
    // is returned unchanged.
    return knownApps.firstOrNull { packageName in it.packages }?.alias ?: packageName
}

fun titleForAlias(alias: String): String? {
    return knownApps.firstOrNull { it.alias == alias }?.title
}

fun buildQuickPickList(
    installedPackages: Set<String>,
    selectedIds: Set<String>
): List<QuickPickEntry> {
    val entries = mutableListOf<QuickPickEntry>()

    for (candidate in quickPickCandidates) {
        // A candidate counts as installed if any of its packages is installed; for example,
        // telegram counts when only org.thunderdog.challegram is present.
        val isInstalled = candidate.packages.any { it in installedPackages }
        val isSelected = candidate.id in selectedIds
        // Candidates that are neither installed nor selected are hidden. Selected but uninstalled
        // ones stay visible, with NOT_INSTALLED_LABEL as their category.
        if (!isInstalled && !isSelected) continue
        entries += QuickPickEntry(
            app = DistractingApp(
                id = candidate.id,
                title = candidate.title,
                category = if (isInstalled) candidate.category else NOT_INSTALLED_LABEL
            ),
            installed = isInstalled
        )
    }

    val shownIds = entries.map { it.app.id }.toSet()
    // Selected ids outside the candidate list are appended in sorted order, titled from knownApps
    // or by the raw id. An id that is itself an installed package is skipped.
    for (id in selectedIds.sorted()) {
        if (id in shownIds || id in installedPackages) continue
        val title = titleForAlias(id) ?: id
        entries += QuickPickEntry(
            app = DistractingApp(id = id, title = title, category = NOT_INSTALLED_LABEL),
            installed = false
        )
    }

    return entries
}

const val NOT_INSTALLED_LABEL = "Не установлено"
