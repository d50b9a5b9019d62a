/*
 * Describes which account slot a runtime uses and derives storage names from it: the legacy slot
 * keeps unprefixed names, while any other slot must be 32 lowercase hex characters and is embedded
 * in database and secure-namespace names.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class AccountRuntimeProfile(
    val slot: String,
    val userId: UserId? = null,
    val verifiedEmail: String? = null,
) {
    init {
        require(slot == LEGACY || slot.matches(Regex("[a-f0-9]{32}")))
    }

    val databaseName: String get() = if (slot == LEGACY) "saatva.db" else "saatva-$slot.db"
    fun secureNamespace(kind: String): String {
        require(kind in setOf("installation", "native", "credential", "keys", "services"))
        return if (slot == LEGACY) "release-$kind" else "release-$slot-$kind"
    }
    companion object { const val LEGACY = "legacy" }
}
