/*
 * Stores signed group snapshots in secure storage under a head key and a per-revision key. Every
 * operation runs inside storage.exclusive, so checks and writes see one state. publish validates
 * shape, the transition from the current head and the signature before writing. Readers decode
 * entries and zero the buffers.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.ParticipantRole
import org.signal.libsignal.protocol.IdentityKey
import java.security.MessageDigest
import java.util.UUID

class ProtectedGroupDirectory(private val storage: TransactionalSecureStorage) : GroupDirectory {
    override fun get(id: String): GroupSnapshot? = storage.exclusive {
        // Only canonical lowercase UUID text passes, so an uppercase id parses but fails the
        // round-trip comparison.
        require(UUID.fromString(id).toString() == id)
        val bytes = storage.get("group-$id") ?: return@exclusive null
        // Decode failures become a generic exception, so payload text never reaches the message.
        try { serviceJson.decodeFromString(GroupSnapshot.serializer(), bytes.decodeToString()) }
        catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
        finally { bytes.fill(0) }
    }

    override fun atRevision(id: String, revision: Long): GroupSnapshot? = storage.exclusive {
        require(UUID.fromString(id).toString() == id && revision >= 1)
        // If no per-revision entry exists, the head is returned only when its revision equals the
        // requested one.
        storage.get("group-$id-rev-$revision")?.let { bytes ->
            try { serviceJson.decodeFromString(GroupSnapshot.serializer(), bytes.decodeToString()) }
            catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
            finally { bytes.fill(0) }
        } ?: get(id)?.takeIf { it.revision == revision }
    }

    override fun <T> withRevision(id: String, revision: Long, action: () -> T): T = storage.exclusive {
        // The action runs inside the same exclusive block as this revision check.
        require(get(id)?.revision == revision) { "Membership changed" }
        action()
    }

    override fun publish(snapshot: GroupSnapshot) = storage.exclusive {
        val titleLength = snapshot.title.length
        // Closed snapshots must have no members and open ones 1 to 64, with exactly one identity
        // key per member.
        require(snapshot.title.isNotBlank() && titleLength <= 120 && snapshot.title.none(Char::isISOControl) &&
            snapshot.members.size in (if (snapshot.closed) IntRange(0, 0) else 1..64) && snapshot.identities.keys == snapshot.members.keys)
        val current = get(snapshot.id)
        // A new group starts at revision 1, signed by its owner as admin.
        if (current == null) require(snapshot.revision == 1L && snapshot.owner == snapshot.signer && snapshot.members[snapshot.owner] == ParticipantRole.ADMIN)
        else {
            // A closed group accepts nothing more.
            require(!current.closed && snapshot.revision == current.revision + 1 && snapshot.epoch != current.epoch)
            // Closing or changing owner needs the owner, or a device on the owner's account, as
            // signer.
            require(snapshot.owner == current.owner && !snapshot.closed || snapshot.signer == current.owner || current.accounts[current.owner] != null && current.accounts[snapshot.signer] == current.accounts[current.owner])
            // A non-admin signer may only remove itself (all devices of its account, if known)
            val exactLeave = current.accounts[snapshot.signer]?.let { sender -> snapshot.members == current.members.filterKeys { current.accounts[it] != sender } } ?:
                (snapshot.members == current.members - snapshot.signer)
            // For example, with members {A,B,C} where A and B share an account, non-admin B must
            // publish exactly {C}.
            require(current.members[snapshot.signer] == ParticipantRole.ADMIN || exactLeave)
            require(snapshot.closed || snapshot.members[snapshot.owner] == ParticipantRole.ADMIN)
            // Kept members' keys must match byte for byte, while added members' keys are not
            // compared.
            current.identities.forEach { (user, key) -> snapshot.identities[user]?.let { require(MessageDigest.isEqual(key, it)) } }
        }
        // For existing groups the stored key is used, so the signer must already be a member.
        val keys = current?.identities ?: snapshot.identities
        val signer = keys[snapshot.signer] ?: error("Unknown signer")
        // The signature covers the snapshot with an empty signature field
        val unsigned = snapshot.copy(signature = ByteArray(0))
        require(IdentityKey(signer).publicKey.verifySignature(serviceJson.encodeToString(GroupSnapshot.serializer(), unsigned).encodeToByteArray(), snapshot.signature))
        val bytes = serviceJson.encodeToString(GroupSnapshot.serializer(), snapshot).encodeToByteArray()
        // The buffer is zeroed even if a write throws.
        try { storage.put("group-${snapshot.id}-rev-${snapshot.revision}", bytes); storage.put("group-${snapshot.id}", bytes) } finally { bytes.fill(0) }
    }
}
