/*
 * Implements a Signal protocol store whose records live in memory only while transaction runs
 * under the storage's exclusive lock. Each transaction decodes one serialized blob into the
 * records map, or creates a fresh identity and registration id on first use, then runs the
 * caller's block. After the block it encodes the whole map back to storage and zeroes every
 * buffer. Records are keyed by a prefix such as identity, registration, peer:, opk:, spk:, pq:,
 * session: or sender:, and get, put and the erase helpers address other keys directly. Store
 * methods therefore see an empty map unless they are called from inside a transaction block.
 */
package com.daldato.shared.crypto

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.UUID
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.UntrustedIdentityException
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.protocol.state.SignalProtocolStore
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.util.KeyHelper

/** Signal store backed by secure storage, loaded and persisted within exclusive transactions. */
class PersistentSignalStore(private val storage: TransactionalSecureStorage) : SignalProtocolStore {
    /**
     * Holds decoded records only during a transaction. Insertion order is kept, so encoding writes
     * the loaded entries first, followed by the ones added since.
     */
    private val records = linkedMapOf<String, ByteArray>()

    /**
     * State is persisted only after the block returns. If the block throws, nothing is written and
     * the in-memory copies are still zeroed and cleared.
     */
    fun <T> transaction(block: () -> T): T = storage.exclusive {
        val saved = storage.get("signal-state-v1")
        try {
            // A missing state with the initialized marker present must never recreate identity material.
            val initialized = storage.get("signal-initialized-v1")
            // The marker may be absent or exactly the single byte 1. Any other value stops the
            // load.
            check(initialized == null || initialized.contentEquals(byteArrayOf(1))) { "Signal identity retired" }
            if (saved == null) {
                // Reached when no state exists, so a marker that is already present means the
                // identity was lost and must not be regenerated.
                check(!storage.contains("signal-initialized-v1")) { "Existing Signal identity unavailable" }
                // The marker is written once the new identity's state is persisted, so a later load
                // that finds no state refuses to mint a second identity.
                save("identity", IdentityKeyPair.generate().serialize())
                save(
                    "registration",
                    KeyHelper.generateRegistrationId(false).toString().toByteArray(Charsets.UTF_8),
                )
            } else {
                DataInputStream(ByteArrayInputStream(saved)).use { input ->
                    check(input.readInt() == 1); val count = input.readInt(); check(count in 2..10_000)
                    repeat(count) {
                        val key = input.readUTF(); val length = input.readInt()
                        // Caps each value at 8 MiB and at the bytes actually left, so a corrupt
                        // length cannot force a huge allocation or read past the end.
                        check(length in 0..8 * 1024 * 1024 && length <= input.available())
                        // Duplicate keys mark the blob as corrupt rather than silently
                        // overwriting.
                        check(!records.containsKey(key))
                        save(key, ByteArray(length).also(input::readFully))
                    }
                    // Trailing bytes after the last entry are rejected.
                    check(input.available() == 0)
                    // Parses the identity and requires a registration id between 1 and 16380
                    // before the block may run.
                    getIdentityKeyPair(); check(getLocalRegistrationId() in 1..16_380)
                }
            }
            val result = block()
            // Mirrors the load-side count limit so the written state can be read back.
            check(records.size <= 10_000)
            val encoded = SecretBuffer()
            try {
                DataOutputStream(encoded).use { output ->
                    output.writeInt(1); output.writeInt(records.size)
                    records.forEach { (key, value) ->
                        output.writeUTF(key); output.writeInt(value.size); output.write(value)
                    }
                }
                val bytes = encoded.toByteArray()
                // The plain encoded copy is zeroed whether or not the write succeeds.
                try { storage.put("signal-state-v1", bytes) } finally { bytes.fill(0) }
                if (!storage.contains("signal-initialized-v1")) storage.put("signal-initialized-v1", byteArrayOf(1))
            } finally { encoded.wipe() }
            result
        } finally { saved?.fill(0); records.values.forEach { it.fill(0) }; records.clear() }
    }

    /**
     * Returns a copy because stored arrays are zeroed when replaced, removed or cleared at the end
     * of the transaction.
     */
    fun get(key: String): ByteArray? = records[key]?.copyOf()
    /**
     * Copies the input so later zeroing of the stored value does not clobber the caller's array.
     */
    fun put(key: String, value: ByteArray) = save(key, value.copyOf())
    fun erase(key: String) = remove(key)

    /**
     * Matches on prefix and ":id" suffix. For example, "outbox:alice:42" is removed for id "42",
     * but "outbox:alice:142" is not.
     */
    fun eraseMessageRecords(id: String) {
        records.keys.filter {
            (it.startsWith("inbox:") || it.startsWith("outbox:") || it.startsWith("group-in:") || it.startsWith("group-out:")) && it.endsWith(":$id")
        }.forEach(::remove)
    }

    fun erasePeerMessageRecords(peer: String, id: String) { remove("inbox:$peer:$id"); remove("outbox:$peer:$id") }

    /**
     * Zeroes the previous value under the same key.
     */
    private fun save(key: String, value: ByteArray) { records.put(key, value)?.fill(0) }
    private fun remove(key: String) { records.remove(key)?.fill(0) }
    /**
     * Produces "name:deviceId", e.g. "bob:3".
     */
    private fun address(a: SignalProtocolAddress) = "${a.name}:${a.deviceId}"
    /**
     * Throws for any missing key, including identity and registration.
     */
    private fun required(key: String) = records[key] ?: throw InvalidKeyIdException("Missing protocol record")

    override fun getIdentityKeyPair() = IdentityKeyPair(required("identity"))
    override fun getLocalRegistrationId() = String(required("registration"), Charsets.UTF_8).toInt()
    override fun getIdentity(a: SignalProtocolAddress): IdentityKey? = records["peer:${address(a)}"]?.let { IdentityKey(it, 0) }
    /**
     * A peer with no stored key is trusted on first use. Otherwise the stored and offered keys
     * must be byte-equal, compared in constant time. Direction is not consulted.
     */
    override fun isTrustedIdentity(a: SignalProtocolAddress, key: IdentityKey, direction: IdentityKeyStore.Direction): Boolean {
        val saved = getIdentity(a) ?: return true
        return MessageDigest.isEqual(saved.serialize(), key.serialize())
    }
    /**
     * Throws when a different key is already stored. The save only happens for a first key or an
     * identical one, so it reports no replacement.
     */
    override fun saveIdentity(a: SignalProtocolAddress, key: IdentityKey): Boolean {
        if (!isTrustedIdentity(a, key, IdentityKeyStore.Direction.SENDING)) throw UntrustedIdentityException(a.name, key)
        save("peer:${address(a)}", key.serialize()); return false
    }

    override fun loadPreKey(id: Int) = PreKeyRecord(required("opk:$id"))
    override fun storePreKey(id: Int, record: PreKeyRecord) = save("opk:$id", record.serialize())
    override fun containsPreKey(id: Int) = records.containsKey("opk:$id")
    override fun removePreKey(id: Int) = remove("opk:$id")
    override fun loadSignedPreKey(id: Int) = SignedPreKeyRecord(required("spk:$id"))
    /**
     * Takes the id after the first colon, so "spk:7" loads id 7.
     */
    override fun loadSignedPreKeys() = records.keys.filter { it.startsWith("spk:") }.map { loadSignedPreKey(it.substringAfter(':').toInt()) }
    override fun storeSignedPreKey(id: Int, record: SignedPreKeyRecord) = save("spk:$id", record.serialize())
    override fun containsSignedPreKey(id: Int) = records.containsKey("spk:$id")
    override fun removeSignedPreKey(id: Int) = remove("spk:$id")
    override fun loadKyberPreKey(id: Int) = KyberPreKeyRecord(required("pq:$id"))
    override fun loadKyberPreKeys() = records.keys.filter { it.startsWith("pq:") }.map { loadKyberPreKey(it.substringAfter(':').toInt()) }
    override fun storeKyberPreKey(id: Int, record: KyberPreKeyRecord) = save("pq:$id", record.serialize())
    override fun containsKyberPreKey(id: Int) = records.containsKey("pq:$id")
    /**
     * Throws if the key is absent, otherwise deletes it so it cannot be reused.
     */
    override fun markKyberPreKeyUsed(id: Int) { required("pq:$id"); remove("pq:$id") }
    /**
     * With no stored session, returns a new empty SessionRecord instead of failing.
     */
    override fun loadSession(a: SignalProtocolAddress) = records["session:${address(a)}"]?.let(::SessionRecord) ?: SessionRecord()
    override fun loadExistingSessions(addresses: List<SignalProtocolAddress>) = addresses.map {
        if (!containsSession(it)) throw NoSessionException("Missing session")
        loadSession(it)
    }
    override fun storeSession(a: SignalProtocolAddress, record: SessionRecord) = save("session:${address(a)}", record.serialize())
    override fun containsSession(a: SignalProtocolAddress) = records.containsKey("session:${address(a)}")
    override fun deleteSession(a: SignalProtocolAddress) = remove("session:${address(a)}")
    /**
     * The trailing colon in the prefix keeps "bob" from matching "bobby". The device id comes
     * after the last colon, so "session:bob:3" gives 3.
     */
    override fun getSubDeviceSessions(name: String) = records.keys.filter { it.startsWith("session:$name:") }.map { it.substringAfterLast(':').toInt() }
    override fun deleteAllSessions(name: String) = records.keys.filter { it.startsWith("session:$name:") }.forEach(::remove)
    override fun storeSenderKey(sender: SignalProtocolAddress, distributionId: UUID, record: SenderKeyRecord) = save("sender:${address(sender)}:$distributionId", record.serialize())
    override fun loadSenderKey(sender: SignalProtocolAddress, distributionId: UUID) = records["sender:${address(sender)}:$distributionId"]?.let(::SenderKeyRecord)
    /**
     * Removes sender keys of every sender for that distribution id.
     */
    fun eraseDistribution(distribution: UUID) { records.keys.filter { it.startsWith("sender:") && it.endsWith(":$distribution") }.forEach(::remove) }
}
