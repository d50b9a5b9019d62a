/*
 * Serializable message quota: remaining free messages, entitlement and optional expiry.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelQuota(
    val remainingFreeUserMessages: Int,
    val entitlement: ModelEntitlement,
    val entitlementExpiresAt: Long? = null,
) {
    /**
     * Only the exact sentinel value means unlimited.
     */
    val unlimited: Boolean get() = remainingFreeUserMessages == UNLIMITED
    companion object { const val UNLIMITED = Int.MAX_VALUE }
}
