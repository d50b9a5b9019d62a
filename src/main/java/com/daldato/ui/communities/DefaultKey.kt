/*
 * Ignores its argument and returns null as every item's key.
 */
package com.daldato.ui.communities

internal object DefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
