/*
 * A key function that ignores its argument and always returns null.
 */
package com.daldato.ui.settings

object SettingsHomeNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
