/*
 * Key function that returns null for every item.
 */
package ru.taldarel.app

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
