/*
 * Checks that both devices exist, are not revoked, belong to the same user and match the
 * authority's development-only flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

internal class SameAccountCheck(
    private val sender: DeviceId, private val recipient: DeviceId, private val authority: IdentityAuthority,
) : (AuthorityState) -> Boolean {
    override fun invoke(s: AuthorityState): Boolean {
        val a = s.devices[sender.value]; val b = s.devices[recipient.value]
        return a != null && b != null && !a.revoked && !b.revoked && a.user == b.user &&
            a.development == authority.developmentOnly && b.development == authority.developmentOnly
    }
}
