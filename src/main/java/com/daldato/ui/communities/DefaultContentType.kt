/*
 * Ignores its argument and returns null for every item.
 */
package com.daldato.ui.communities

internal object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
