/*
 * Reports an account's current model entitlement, paired with a Long, at a given time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.UserId

interface ModelEntitlementAuthority {
    fun current(
        account: UserId,
        now: Long,
    ): Pair<ModelEntitlement, Long>
}
