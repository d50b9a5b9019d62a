/*
 * Runs libsignal pairwise sessions, prekeys and sender-key groups over one transactional
 * persistent store, with each public call wrapped in operation so it runs inside store.transaction
 * and has its exceptions mapped to MessagingSecurityException codes. publishPreKey writes a
 * versioned binary publication, and establishSession and signedPublicMaterial read it back field
 * by field in the same order. The *Once methods journal results under keys built from peer and
 * message id, so a retry with the same id returns the stored result instead of advancing a ratchet
 * or sender chain. Markers written by forgetMessage and forgetPeerMessage make later seal or open
 * calls for those ids fail.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.security.MessageDigest
import java.util.UUID
import org.signal.libsignal.protocol.DuplicateMessageException
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.UntrustedIdentityException
import org.signal.libsignal.protocol.ecc.Curve
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.groups.GroupCipher
import org.signal.libsignal.protocol.groups.GroupSessionBuilder
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

/**
 * Signal Protocol state machine backed by persistent secure storage. Sessions are strictly per DeviceId.
 */
class LibSignalMessagingProvider(override val deviceId: DeviceId, storage: TransactionalSecureStorage) : SignalMessagingProvider {
    /**
     * Identity, prekeys, sessions, sender keys and the message journals all live in this store,
     * and every access in this class happens inside operation.
     */
    internal val store = PersistentSignalStore(storage)

    init {
        // The DeviceId is the storage namespace. If this install's namespace ever changes,
        // refuse to reuse keys instead of silently crossing device state.
        require(deviceId.value != "current-device" && deviceId.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        // On first use the namespace is recorded under "device". A later construction with a
        // different DeviceId fails the check, and operation reports that as STORAGE_FAILURE.
        operation { val previous = store.get("device"); if (previous == null) store.put("device", deviceId.value.toByteArray()) else check(String(previous) == deviceId.value) { "Device storage mismatch" } }
    }

    /** Publishes a fresh prekey and returns it together with the signed prekey public key it carries. */
    fun registrationMaterial(): Pair<ByteArray, ByteArray> {
        val publication = publishPreKey()
        // The publication just built is parsed again, which confirms its device id and identity
        // key before the signed prekey public key is returned. This call runs outside operation,
        // so its require failures are not mapped.
        return publication to signedPublicMaterial(publication, deviceId, identityPublicKey())
    }

    /**
     * Rejects the local id as well as malformed ids, so no call can open a session with itself.
     */
    internal fun address(peer: DeviceId): SignalProtocolAddress {
        require(peer != deviceId && peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        // Every peer uses device number 1, so one DeviceId maps to exactly one session address.
        return SignalProtocolAddress(peer.value, 1)
    }
    /**
     * The catch order matters because MessagingSecurityException is rethrown first, which keeps
     * codes raised inside blocks intact. require failures become INVALID_INPUT, and subclasses
     * such as NumberFormatException from a corrupt counter fall into the same case. check failures
     * become STORAGE_FAILURE, and everything else, including EOFException from a short buffer,
     * becomes CRYPTO_FAILURE.
     */
    private fun <T> operation(block: () -> T): T = try { store.transaction(block) } catch (e: MessagingSecurityException) { throw e } catch (e: UntrustedIdentityException) { throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY) } catch (e: DuplicateMessageException) { throw MessagingSecurityException(MessagingFailure.REPLAY) } catch (e: IllegalArgumentException) { throw MessagingSecurityException(MessagingFailure.INVALID_INPUT) } catch (e: IllegalStateException) { throw MessagingSecurityException(MessagingFailure.STORAGE_FAILURE) } catch (e: Exception) { throw MessagingSecurityException(MessagingFailure.CRYPTO_FAILURE) }
    override fun identityPublicKey(): ByteArray = operation { store.identityKeyPair.publicKey.serialize() }
    /** Number of prekeys that can still be published before reaching capacity. */
    fun availablePreKeySlots(): Int = operation { (MAX_PREKEYS - store.loadKyberPreKeys().size).coerceAtLeast(0) }
    /** Stores a new one-time and Kyber prekey, rotating the signed prekey when missing or too old, and encodes the publication. */
    override fun publishPreKey(): ByteArray = operation {
        // Prekey ids start at 1 and advance by one per call. The one-time EC prekey and the Kyber
        // prekey share this id.
        val next = store.get("next-prekey")?.toString(Charsets.UTF_8)?.toInt() ?: 1
        // Capacity is counted from stored Kyber prekeys. With 100 already stored, the call fails
        // with STORAGE_FAILURE before any key is generated.
        check(next in 1..0xFFFFFF && store.loadKyberPreKeys().size < MAX_PREKEYS) { "Prekey capacity" }
        val identity = store.identityKeyPair
        // Holds the id of the signed prekey currently in use, and defaults to 1 before any has
        // been made.
        val signedId = (store.get("current-signed")?.toString(Charsets.UTF_8)?.toInt() ?: 1)
        val currentSigned = if (store.containsSignedPreKey(signedId)) store.loadSignedPreKey(signedId) else null
        // A missing record is created under the current id. A record aged at least 30 days is
        // replaced under id + 1. For example, id 3 at 31 days old produces id 4 and moves
        // "current-signed" to 4, while record 3 stays stored and counts toward the signed-prekey
        // cap.
        val signed = if (currentSigned == null || System.currentTimeMillis() - currentSigned.timestamp >= SIGNED_EXPLICIT_ROLLOVER_AGE_MS) {
            val nextSignedId = if (currentSigned == null) signedId else signedId + 1
            check(nextSignedId in 1..0xFFFFFF && store.loadSignedPreKeys().size < MAX_PREKEYS)
            val pair = Curve.generateKeyPair()
            // The identity private key signs the serialized signed-prekey public key. A peer's
            // session setup relies on this signature.
            SignedPreKeyRecord(nextSignedId, System.currentTimeMillis(), pair, identity.privateKey.calculateSignature(pair.publicKey.serialize()))
                .also { store.storeSignedPreKey(nextSignedId, it); store.put("current-signed", nextSignedId.toString().toByteArray()) }
        } else currentSigned
        val prekey = PreKeyRecord(next, Curve.generateKeyPair()).also { store.storePreKey(next, it) }
        val pqPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
        // The Kyber-1024 public key is signed by the identity key in the same way as the signed
        // prekey.
        val pq = KyberPreKeyRecord(next, System.currentTimeMillis(), pqPair, identity.privateKey.calculateSignature(pqPair.publicKey.serialize())).also { store.storeKyberPreKey(next, it) }
        // The counter is persisted in the same transaction as the keys it numbered.
        store.put("next-prekey", (next + 1).toString().toByteArray())
        // Layout: version 1, device id, registration id, identity key, prekey id and key, signed
        // id, key and signature, then Kyber id, key and signature. establishSession and
        // signedPublicMaterial depend on this exact order.
        encodeFields { dos ->
            dos.writeInt(1); dos.writeUTF(deviceId.value); dos.writeInt(store.localRegistrationId)
            dos.field(identity.publicKey.serialize()); dos.writeInt(next); dos.field(prekey.keyPair.publicKey.serialize())
            dos.writeInt(signed.id); dos.field(signed.keyPair.publicKey.serialize()); dos.field(signed.signature)
            dos.writeInt(pq.id); dos.field(pq.keyPair.publicKey.serialize()); dos.field(pq.signature)
        }
    }
    override fun establishSession(peer: DeviceId, publication: ByteArray) = operation {
        // The publication is capped at 8192 bytes before any parsing starts.
        require(publication.size <= 8192)
        // Reads in publishPreKey's write order. A wrong version, or a publication made for a
        // different device than peer, fails require and maps to INVALID_INPUT.
        DataInputStream(ByteArrayInputStream(publication)).let { i ->
            require(i.readInt() == 1 && i.readUTF() == peer.value); val reg = i.readInt(); require(reg in 1..16380)
            val identity = IdentityKey(i.field(33)); val pre = i.readInt(); val preKey = ECPublicKey(i.field(33), 0)
            val signedId = i.readInt(); val signed = ECPublicKey(i.field(33), 0); val signature = i.field(64)
            val pqId = i.readInt(); val pqKey = KEMPublicKey(i.field(2 * 1024)); val pqSignature = i.field(64)
            // Trailing bytes are rejected, and so are non-positive ids.
            require(i.available() == 0 && pre > 0 && signedId > 0 && pqId > 0)
            val remote = address(peer)
            // An untrusted identity is rejected instead of silently replacing it.
            if (!store.isTrustedIdentity(remote, identity, IdentityKeyStore.Direction.SENDING)) throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY)
            // The bundle uses device 1, matching the address, so the new session is stored in that
            // peer's only slot.
            SessionBuilder(store, remote).process(PreKeyBundle(reg, 1, pre, preKey, signedId, signed, signature, identity, pqId, pqKey, pqSignature))
        }
    }
    /**
     * The message type is kept with the bytes so that decryption can choose the matching parser.
     */
    private fun encryptRecord(peer: DeviceId, plaintext: ByteArray): SignalCiphertext { require(plaintext.size in 1..65_536); val message = SessionCipher(store, address(peer)).encrypt(plaintext); return SignalCiphertext(message.type, message.serialize()) }
    /**
     * Allows 65,536 bytes of content plus 8,192 bytes of protocol overhead, so at most 73,728
     * bytes.
     */
    private fun decryptRecord(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray { require(ciphertext.bytes.size in 1..(65_536 + 8 * 1024))
        // Only normal and prekey Signal messages are accepted, and any other type is
        // INVALID_INPUT. These helpers have no operation of their own, so every caller wraps them.
        val cipher = SessionCipher(store, address(peer)); return when (ciphertext.type) { CiphertextMessage.WHISPER_TYPE -> cipher.decrypt(SignalMessage(ciphertext.bytes)); CiphertextMessage.PREKEY_TYPE -> cipher.decrypt(PreKeySignalMessage(ciphertext.bytes)); else -> throw MessagingSecurityException(MessagingFailure.INVALID_INPUT) } }

    /**
     * Unlike sealOnce, each call advances the sending ratchet, and repeating it gives a different
     * ciphertext.
     */
    override fun encrypt(peer: DeviceId, plaintext: ByteArray): SignalCiphertext = operation { encryptRecord(peer, plaintext) }

    override fun decrypt(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray = operation { decryptRecord(peer, ciphertext) }

    /**
     * The result is UNKNOWN when no identity is stored for the peer. It is VERIFIED only while the
     * saved bytes equal the current identity, so a later identity change reads as UNVERIFIED.
     */
    override fun trustState(peer: DeviceId): PeerTrust = operation { val current = store.getIdentity(address(peer)) ?: return@operation PeerTrust.UNKNOWN; val saved = store.get("verified:${peer.value}"); if (saved != null && MessageDigest.isEqual(current.serialize(), saved)) PeerTrust.VERIFIED else PeerTrust.UNVERIFIED }
    /**
     * Verification is recorded only when the caller's bytes match the identity already stored for
     * the peer.
     */
    override fun markVerified(peer: DeviceId, expectedIdentity: ByteArray) { operation { val current = store.getIdentity(address(peer)) ?: throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY); if (!MessageDigest.isEqual(current.serialize(), expectedIdentity)) throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY); store.put("verified:${peer.value}", expectedIdentity) } }
    // Removes only the session; the stored peer identity is kept.
    override fun deleteSession(peer: DeviceId) { operation { store.deleteSession(address(peer)) } }
    override fun hasSession(peer: DeviceId): Boolean = operation { store.containsSession(address(peer)) }

    /**
     * Builds the own sender address directly because address() rejects the local id.
     */
    fun groupDistribution(distribution: UUID): ByteArray = operation { GroupSessionBuilder(store).create(SignalProtocolAddress(deviceId.value, 1), distribution).serialize() }
    fun acceptDistribution(peer: DeviceId, distribution: ByteArray) = operation { GroupSessionBuilder(store).process(address(peer), SenderKeyDistributionMessage(distribution)) }
    /**
     * Group plaintext is capped at 48,000 bytes, and group ciphertext in decryptGroup at 60,000.
     */
    fun encryptGroup(distribution: UUID, plaintext: ByteArray): ByteArray = operation { require(plaintext.size in 1..48_000); GroupCipher(store, SignalProtocolAddress(deviceId.value, 1)).encrypt(distribution, plaintext).serialize() }
    fun decryptGroup(peer: DeviceId, ciphertext: ByteArray): ByteArray = operation { require(ciphertext.size in 1..60_000); GroupCipher(store, address(peer)).decrypt(ciphertext) }

    /** Forgets the local sender-key state for a group generation that is being replaced/removed. */
    fun eraseGroup(distribution: UUID) = operation { store.eraseDistribution(distribution) }
    /** Produces the same group sender-key ciphertext once for a stable message id, including after retry. */
    fun sealGroupOnce(distribution: UUID, id: String, plaintext: ByteArray): Pair<ByteArray, ByteArray> = operation { require(id.matches(Regex("[a-f0-9-]{36}")) && plaintext.size in 1..48_000); val digest = MessageDigest.getInstance("SHA-256").digest(plaintext); val key = "group-out:$id"; store.get(key)?.let { try { DataInputStream(ByteArrayInputStream(it)).let { input ->
        require(input.readUTF() == distribution.toString() && MessageDigest.isEqual(input.field(32), digest)); input.field(4096) to input.field(60_000) } } finally { it.fill(0) } }
        ?: GroupSessionBuilder(store).create(SignalProtocolAddress(deviceId.value, 1), distribution).serialize().let { dist -> GroupCipher(store, SignalProtocolAddress(deviceId.value, 1)).encrypt(distribution, plaintext).serialize().let { cipher ->
        val encoded = encodeFields { output -> output.writeUTF(distribution.toString()); output.field(digest); output.field(dist); output.field(cipher) }
        // The first call journals the distribution id, the plaintext SHA-256, the distribution
        // message and the ciphertext under group-out:id. A retry returns that stored pair, but
        // only if both the distribution and the digest match, and otherwise fails with
        // INVALID_INPUT. Both byte buffers are zeroed after use.
        try { store.put(key, encoded) } finally { encoded.fill(0) }; dist to cipher } } }
    /** Decrypts a retry without advancing the sender chain, while first-success validates and commits. */
    fun openGroupOnce(peer: DeviceId, id: String, distribution: ByteArray, ciphertext: ByteArray, validate: (ByteArray) -> Unit): ByteArray = operation { check(store.get("erased:$id") == null)
        // A message id must be 36 characters of lowercase hex and dashes. Ids marked by
        // forgetMessage are refused first, as STORAGE_FAILURE.
        require(id.matches(Regex("[a-f0-9-]{36}")) && distribution.size <= 4096 && ciphertext.size <= 60_000)
        // The digest covers the distribution and the ciphertext together, so a retry has to
        // present the identical bytes to reuse the journal.
        val key = "group-in:${peer.value}:$id"; val digest = MessageDigest.getInstance("SHA-256").digest(distribution + ciphertext)
        store.get(key)?.let { try { DataInputStream(ByteArrayInputStream(it)).let { input -> require(MessageDigest.isEqual(input.field(32), digest))
        // Journaled plaintext is validated again on each retry. When validation throws, the buffer
        // is zeroed before the exception propagates.
        val plaintext = input.field(48_000); try { validate(plaintext); plaintext } catch (validation: Exception) { plaintext.fill(0); throw validation } } } finally { it.fill(0) } }
        ?: GroupSessionBuilder(store).process(address(peer), SenderKeyDistributionMessage(distribution)).let {
            // validate runs before the journal write, so a rejected plaintext is never stored
            // under key.
            val plaintext = GroupCipher(store, address(peer)).decrypt(ciphertext); try { validate(plaintext) } catch (validation: Exception) { plaintext.fill(0); throw validation }
            val encoded = encodeFields { output -> output.field(digest); output.field(plaintext) }
            try { store.put(key, encoded) } finally { encoded.fill(0) }
            plaintext } }

    /**
     * Stores the given identity for the peer without comparing it to any earlier one. Malformed
     * key bytes fail in the IdentityKey constructor.
     */
    override fun pinPeerIdentity(peer: DeviceId, expectedIdentity: ByteArray) { operation { store.saveIdentity(address(peer), IdentityKey(expectedIdentity)) } }

    /**
     * The marker is keyed by id alone, so it blocks seal and open calls for that id with every
     * peer.
     */
    override fun forgetMessage(peer: DeviceId, id: String) { operation { require(id.matches(Regex("[a-f0-9-]{36}"))); store.put("erased:$id", byteArrayOf(1)); store.eraseMessageRecords(id) } }
    override fun forgetPeerMessage(peer: DeviceId, id: String) { operation { require(peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")) && id.matches(Regex("[a-f0-9-]{36}"))); store.put("erased-peer:${peer.value}:$id", byteArrayOf(1)); store.erasePeerMessageRecords(peer.value, id) } }
    /**
     * Reports only the per-peer marker and ignores the id-wide one from forgetMessage.
     */
    override fun isPeerMessageErased(peer: DeviceId, id: String): Boolean = operation { require(peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")) && id.matches(Regex("[a-f0-9-]{36}"))); store.get("erased-peer:${peer.value}:$id") != null }
    /**
     * Signs with the identity key, and verifyLifecycleStatement checks the result against the
     * identity public key.
     */
    fun signLifecycleStatement(statement: ByteArray): ByteArray = operation { require(statement.size in 1..65_536); store.identityKeyPair.privateKey.calculateSignature(statement) }

    /** Encrypts once per stable message id; a retry returns the journaled ciphertext without advancing the ratchet. */
    override fun sealOnce(peer: DeviceId, id: String, plaintext: ByteArray): SignalCiphertext = operation { check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }; check(store.get("erased:$id") == null) { "Message erased" }
        // The outbox key is scoped to both peer and id. Erased-id checks run before the input
        // checks.
        require(id.matches(Regex("[a-f0-9-]{36}")) && plaintext.size in 1..65_536); val key = "outbox:${peer.value}:$id"; val digest = MessageDigest.getInstance("SHA-256").digest(plaintext)
        // A retry must carry the same plaintext, otherwise the digest comparison fails with
        // INVALID_INPUT. The record holds the digest, type, ciphertext and plaintext, and
        // readSentOnce needs the stored plaintext.
        store.get(key)?.let { DataInputStream(ByteArrayInputStream(it)).let { input -> require(MessageDigest.isEqual(input.field(32), digest)); SignalCiphertext(input.readInt(), input.field(65_536 + 8 * 1024)) } }
            ?: encryptRecord(peer, plaintext).also { result -> val encoded = encodeFields { output -> output.field(digest); output.writeInt(result.type); output.field(result.bytes); output.field(plaintext) }; try { store.put(key, encoded) } finally { encoded.fill(0) } } }
    /**
     * Recovers what was sent, but only for the exact ciphertext journaled by sealOnce for this
     * peer and id.
     */
    override fun readSentOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext): ByteArray = operation { check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }; check(store.get("erased:$id") == null)
        // With no outbox record, the call fails as STORAGE_FAILURE.
        val saved = store.get("outbox:${peer.value}:$id") ?: throw IllegalStateException("Sent history unavailable")
        try { DataInputStream(ByteArrayInputStream(saved)).let { input -> val digest = input.field(32); require(input.readInt() == ciphertext.type && MessageDigest.isEqual(input.field(65_536 + 8 * 1024), ciphertext.bytes))
        // A record that ends right after the ciphertext, or whose plaintext fails to re-hash to
        // the stored digest, or that has trailing bytes, fails as STORAGE_FAILURE.
        if (input.available() <= 0) throw IllegalStateException("Legacy sent history unavailable"); val plaintext = input.field(65_536); if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(plaintext), digest) || input.available() != 0) { plaintext.fill(0); throw IllegalStateException("Sent history corrupt") }; plaintext } } finally { saved.fill(0) } }
    /** A stable message id can be opened several times after crashes without double-ratcheting. */
    override fun openOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext, validate: (ByteArray) -> Unit): ByteArray = operation { check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }; check(store.get("erased:$id") == null) { "Message erased" }
        // The digest starts with the type's low 8 bits, so the same bytes sent under another type
        // miss the journal.
        require(id.matches(Regex("[a-f0-9-]{36}")) && ciphertext.bytes.size in 1..(65_536 + 8 * 1024)); val key = "inbox:${peer.value}:$id"; val digest = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(ciphertext.type.toByte()) + ciphertext.bytes)
        store.get(key)?.let { try { DataInputStream(ByteArrayInputStream(it)).let { input -> require(MessageDigest.isEqual(input.field(32), digest))
        // A retry returns the journaled plaintext without touching the session, after validating
        // it again.
        val saved = input.field(65_536); try { validate(saved); saved } catch (validation: Exception) { saved.fill(0); throw validation } } } finally { it.fill(0) } }
            ?: decryptRecord(peer, ciphertext).also { plaintext -> try { validate(plaintext) } catch (validation: Exception) { plaintext.fill(0); throw validation }
            // The journal is written only after validation passes, and its buffer is zeroed once
            // stored.
            val journal = encodeFields { output -> output.field(digest); output.field(plaintext) }; try { store.put(key, journal) } finally { journal.fill(0) } } }

    companion object {
        /**
         * Caps the stored Kyber prekeys and also the stored signed prekeys.
         */
        private const val MAX_PREKEYS = 100
        /**
         * Thirty days in milliseconds, which is 2,592,000,000.
         */
        private const val SIGNED_EXPLICIT_ROLLOVER_AGE_MS = 30L * 24L * 60L * 60L * 1000L

        /** Checks a publication against the device and identity, and returns its signed prekey public key. */
        fun signedPublicMaterial(publication: ByteArray, device: DeviceId, identity: ByteArray): ByteArray {
            // Any publication under 100 bytes or over 65,536 bytes is rejected before parsing.
            require(publication.size in 100..65_536)
            val input = DataInputStream(ByteArrayInputStream(publication))
            require(input.readInt() == 1 && input.readUTF() == device.value)
            // The registration id is skipped, and so are the prekey id and key below. Only the
            // device, identity and signed key are examined.
            input.readInt()
            require(input.field(33).contentEquals(identity))
            input.readInt()
            input.field(33)
            input.readInt()
            // Returns the signed prekey public key without checking its signature.
            return input.field(33)
        }

        /**
         * Sizes are checked before any parsing. Any exception, such as one from a malformed key,
         * yields false rather than throwing.
         */
        fun verifyLifecycleStatement(publicKey: ByteArray, statement: ByteArray, signature: ByteArray): Boolean =
            publicKey.size == 33 && signature.size == 64 && statement.size in 1..65_536 &&
                try { IdentityKey(publicKey).publicKey.verifySignature(statement, signature) } catch (e: Exception) { false }
    }
}
