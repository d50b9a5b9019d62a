/*
 * Issues short-lived TURN credentials, but only to a token that authenticates and whose device
 * belongs to a group call that has not ended. The username carries the expiry and a random UUID,
 * and the password is derived from that username with the shared secret.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.UUID

open class TurnCredentialService(
    private val authority: IdentityAuthority,
    private val groups: GroupCallAdmissionService,
    private val urls: List<String>,
    private val secret: () -> ByteArray?,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val lifetimeSeconds: Int = 600
) {
    init {
        // Lifetime must be 60 to 1800 seconds and each URL must use a turn, turns, stun or stuns
        // scheme, or construction fails.
        require(lifetimeSeconds in 60..1800 && urls.all { value ->
            value.startsWith("turn:") || value.startsWith("turns:") || value.startsWith("stun:") || value.startsWith("stuns:")
        })
        // Building a throwaway IceServer validates the configured URLs up front.
        IceServer(urls, "configuration-validation", "configuration-validation")
    }

    fun issue(token: String, callId: String): Result<TurnLease> = coreResultSync {
        val session = authority.authenticate(token).getOrThrow(); val room = groups.get(token, callId).getOrThrow()
        if (room.ended || room.members.none { it.deviceId == session.deviceId }) throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED)
        val key = secret() ?: throw CommunicationsException(CommunicationsFailure.TURN_UNAVAILABLE)
        try {
            // Example: now 1_700_000_000_123 ms gives 1_700_000_000 s, plus 600 makes
            // 1_700_000_600; exact arithmetic throws on overflow instead of wrapping.
            val expires = Math.addExact(now() / 1000, lifetimeSeconds.toLong())
            val username = "$expires:${UUID.randomUUID()}"
            TurnLease(urls, username, ContentProtection.coturnRestPassword(key, username), Math.multiplyExact(expires, 1_000L))
        } finally { key.fill(0) }
    }
}
