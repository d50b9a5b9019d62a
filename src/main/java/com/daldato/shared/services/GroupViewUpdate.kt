/*
 * Stores a group snapshot in local state only after validating the chain to it. When revisions are
 * skipped, each missing revision is fetched from the directory, checked for shape and signer
 * signature, and validated as an evolution step. The incoming snapshot is then checked against the
 * last accepted one.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ParticipantRole
import org.signal.libsignal.protocol.IdentityKey

internal class GroupViewUpdate(
    private val id: String,
    private val g: GroupSnapshot,
    private val service: GroupMessagingService
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        var previous = s.groupViews[id]
        // An equal revision passes, so re-storing the same revision is allowed; an older one
        // fails.
        require(previous == null || g.revision >= previous.revision)
        // For example, a stored revision 3 and an incoming 6 fetch 4 and 5, then check 6 against
        // 5.
        if (previous != null && g.revision > previous.revision + 1) {
            for (revision in previous.revision + 1 until g.revision) {
                val intervening =
                    checkNotNull(service.directory.atRevision(id, revision)) { "Membership transition proof unavailable" }
                require(
                    intervening.id == id &&
                        intervening.identities.keys == intervening.members.keys &&
                        intervening.members[intervening.owner] == ParticipantRole.ADMIN
                )
                val key = DeviceTrustService.publicIdentity(checkNotNull(service.trust.device(intervening.signer)))
                // The signature is verified against the snapshot re-serialized with an empty
                // signature.
                require(IdentityKey(key).publicKey.verifySignature(serviceJson.encodeToString(GroupSnapshot.serializer(), intervening.copy(signature = ByteArray(0))).encodeToByteArray(), intervening.signature))
                service.requireEvolution(checkNotNull(previous), intervening)
                previous = intervening
            }
        }
        previous?.let { service.requireEvolution(it, g) }
        s.groupViews[id] = g
    }
}
