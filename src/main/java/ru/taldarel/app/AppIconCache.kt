/*
 * Caches app icons in memory per id, storing either the bitmap or a marker that none was found, so
 * a finished lookup is not repeated. peek and isKnownMissing only read the cache, and load fills
 * it using the IO dispatcher.
 */
package ru.taldarel.app

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Кэш иконок в памяти — системный lookup выполняется один раз на приложение. */
internal object AppIconCache {
    private val entries = ConcurrentHashMap<String, CachedIcon>()

    fun peek(appId: String): ImageBitmap? = (entries[appId] as? CachedIcon.Loaded)?.image

    fun isKnownMissing(appId: String): Boolean = entries[appId] is CachedIcon.Missing

    suspend fun load(context: Context, appId: String, sizePx: Int): ImageBitmap? {
        // A cached Missing returns null without a new lookup. The key is the id alone, so a later
        // call with another sizePx gets the bitmap at the first size.
        entries[appId]?.let {
            return (it as? CachedIcon.Loaded)?.image
        }

        val image = withContext(Dispatchers.IO) {
            readIconFromSystem(context, appId, sizePx)
        }

        entries[appId] = if (image != null) {
            CachedIcon.Loaded(image)
        } else {
            CachedIcon.Missing
        }
        return image
    }

    private fun readIconFromSystem(context: Context, appId: String, sizePx: Int): ImageBitmap? {
        val packageManager = context.packageManager
        // Packages are tried in alias order. The first whose icon resolves wins, and any exception
        // moves on to the next package.
        for (packageName in packagesForAlias(appId)) {
            try {
                val drawable = packageManager.getApplicationIcon(packageName)
                return drawable.toBitmap(sizePx, sizePx).asImageBitmap()
            } catch (_: Exception) {
                continue
            }
        }
        return null
    }
}
