/*
 * Predicate that selects token entries belonging to one given device, so they can be handled
 * together.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

internal class DeviceTokenMatcher(private val target: DeviceId) : (Map.Entry<String, AuthorityToken>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityToken>): Boolean =
        entry.value.device == target
}
