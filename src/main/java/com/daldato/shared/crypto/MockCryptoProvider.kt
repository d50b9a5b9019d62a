/*
 * Implements every CryptoProvider operation with JDK primitives and the ContentProtection helpers.
 * Identity keys and pre-key bundles feed createSession, whose two chain keys then drive encrypt
 * and decrypt; group sender keys drive encryptGroup and decryptGroup in the same way. The only
 * state kept between calls is the identity field: generateIdentityKeyPair sets it and
 * generatePreKeyBundle signs with it, so a bundle carries the identity most recently generated.
 * All bodies pass through seal and open, which put a fresh 12-byte nonce in front of the
 * ContentProtection ciphertext.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Crypto provider over the JDK alone (Ed25519, AES-256-GCM, HKDF/HMAC-SHA256, PBKDF2), for the
 * MOCK configuration. Sessions carry no ratchet: both sides derive fixed chain keys from the two
 * identity keys, so one side's send key is the other side's receive key.
 */
class MockCryptoProvider : CryptoProvider {
    /** The device's own identity: the last pair handed out as one. Its pre-key bundles carry it. */
    private var identity: KeyPair? = null

    /**
     * Each call replaces the stored identity, so bundles made afterwards are signed with the
     * newest pair.
     */
    override fun generateIdentityKeyPair(): KeyPair = keyPair().also { identity = it }

    /**
     * Keys are kept in the JDK's standard encodings, X.509 for the public half and PKCS#8 for the
     * private half, which are the forms sign and verify decode.
     */
    private fun keyPair(): KeyPair =
        KeyPairGenerator.getInstance("Ed25519").generateKeyPair().let { KeyPair(it.public.encoded, it.private.encoded) }

    override fun generatePreKeyBundle(signedPreKeyCount: Int, oneTimePreKeyCount: Int): PreKeyBundle {
        // Asking for a bundle before any identity exists generates and stores one as a side
        // effect.
        val identity = identity ?: generateIdentityKeyPair()
        val signed = keyPair().publicKey
        // The signature covers the encoded signed pre-key, and createSession on the other device
        // checks it against the identity key in the same bundle.
        return PreKeyBundle(identity.publicKey, signed, sign(signed, identity.privateKey), List(oneTimePreKeyCount) { keyPair().publicKey })
    }

    override fun createSession(localIdentityKey: KeyPair, recipientBundle: PreKeyBundle): Session {
        // verify turns any exception into false, so a malformed key fails here just like a bad
        // signature, and both throw IllegalArgumentException.
        require(verify(recipientBundle.signedPreKey, recipientBundle.signedPreKeySignature, recipientBundle.identityKey)) { "Invalid pre-key bundle" }
        // Both devices concatenate the two keys with the lexicographically smaller one first, so
        // they feed identical bytes into the root derivation.
        val local = localIdentityKey.publicKey; val remote = recipientBundle.identityKey
        // The same root on both sides: the two identity keys in a fixed order.
        val root = hkdfSha256(if (Arrays.compare(local, remote) <= 0) local + remote else remote + local, ByteArray(0), "session", 32)
        // The send chain uses the local key as salt and the receive chain uses the remote key. For
        // example, A's send key is HKDF(root, salt = idA) and B's receive key is HKDF(root, salt =
        // idA) too, so the two keys match. The remote ratchet pair holds the signed pre-key with
        // an empty private half.
        return Session(
            UUID.randomUUID().toString(), device(local), device(remote), root,
            hkdfSha256(root, local, "chain", 32), hkdfSha256(root, remote, "chain", 32),
            keyPair(), KeyPair(recipientBundle.signedPreKey, ByteArray(0)), 0, 0, 0,
        )
    }

    override fun encrypt(session: Session, plaintext: ByteArray): EncryptedMessage {
        // Every message in a session uses the same chain key, and only the random nonce inside
        // seal differs between messages.
        val ciphertext = seal(session.chainKeySend, plaintext)
        // The MAC is computed over the sealed bytes, nonce included, with the send chain key.
        // decrypt reads none of the header fields.
        return EncryptedMessage(ciphertext, ContentProtection.mac(session.chainKeySend, ciphertext), session.ratchetKeyPairSend.publicKey, session.previousCounter, session.messageNumberSend)
    }

    override fun decrypt(session: Session, encryptedMessage: EncryptedMessage): ByteArray {
        // The MAC is checked with a constant-time comparison before any decryption is attempted,
        // and a mismatch throws IllegalArgumentException.
        require(constantTimeEquals(ContentProtection.mac(session.chainKeyReceive, encryptedMessage.ciphertext), encryptedMessage.mac)) { "Message authentication failed" }
        return open(session.chainKeyReceive, encryptedMessage.ciphertext)
    }

    override fun createGroupSenderKey(groupId: GroupId): SenderKey =
        SenderKey(SecureRandom().nextInt(Int.MAX_VALUE), randomBytes(32), keyPair())

    override fun encryptGroup(senderKey: SenderKey, plaintext: ByteArray): GroupEncryptedMessage {
        val ciphertext = seal(senderKey.chainKey, plaintext)
        // The mac field carries an Ed25519 signature over the ciphertext rather than an HMAC, and
        // the iteration is always 0.
        return GroupEncryptedMessage(ciphertext, sign(ciphertext, senderKey.signatureKeyPair.privateKey), senderKey.keyId, 0)
    }

    override fun decryptGroup(senderKey: SenderKey, encryptedMessage: GroupEncryptedMessage): ByteArray {
        // Because of the short-circuit &&, a key id mismatch is refused without checking the
        // signature at all.
        require(encryptedMessage.senderKeyId == senderKey.keyId && verify(encryptedMessage.ciphertext, encryptedMessage.mac, senderKey.signatureKeyPair.publicKey)) { "Message authentication failed" }
        return open(senderKey.chainKey, encryptedMessage.ciphertext)
    }

    override fun randomBytes(length: Int): ByteArray = ContentProtection.random(length)

    override fun sign(data: ByteArray, privateKey: ByteArray): ByteArray = Signature.getInstance("Ed25519").run {
        initSign(KeyFactory.getInstance("Ed25519").generatePrivate(PKCS8EncodedKeySpec(privateKey))); update(data); sign()
    }

    override fun verify(data: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean = try {
        Signature.getInstance("Ed25519").run {
            initVerify(KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(publicKey))); update(data); verify(signature)
        }
    } catch (e: Exception) { false }

    override fun deriveBackupKey(recoveryPhrase: String, salt: ByteArray): ByteArray {
        // The settings are 210,000 iterations and a 256-bit output, which gives a 32-byte key.
        val spec = PBEKeySpec(recoveryPhrase.toCharArray(), salt, 210_000, 256)
        // The finally block clears the spec's copy of the password even when key derivation
        // throws.
        try { return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded } finally { spec.clearPassword() }
    }

    override fun deriveKey(masterKey: ByteArray, purpose: String, salt: ByteArray): ByteArray = hkdfSha256(masterKey, salt, purpose, 32)

    override fun hkdfSha256(inputKey: ByteArray, salt: ByteArray, info: String, length: Int): ByteArray {
        // At most 255 blocks of 32 bytes can be produced, so the limit is 8160 bytes, and the
        // counter still fits in one byte.
        require(length in 1..255 * 32)
        // An empty salt stands for 32 zero bytes (RFC 5869).
        val prk = ContentProtection.mac(salt.takeIf { it.isNotEmpty() } ?: ByteArray(32), inputKey)
        // block starts empty, which makes it T(0) of the expand step.
        var block = ByteArray(0); val out = SecretBuffer()
        try {
            var counter = 1
            // Each round computes T(n) = HMAC(prk, T(n-1) || info || n). For example, a length of
            // 40 needs two rounds, giving 64 bytes that are then cut down to 40.
            while (out.size() < length) { block = ContentProtection.mac(prk, block + info.encodeToByteArray() + byteArrayOf(counter++.toByte())); out.write(block) }
            // copyOf returns a new array, so the wiping in the finally block does not touch the
            // returned key.
            return out.toByteArray().copyOf(length)
        } finally { prk.fill(0); block.fill(0); out.wipe() }
    }

    /**
     * MessageDigest.isEqual returns false when the lengths differ and otherwise compares every
     * byte.
     */
    override fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean = MessageDigest.isEqual(a, b)

    /**
     * The device id is the first 16 bytes of the key's hash written as 32 lowercase hex
     * characters, so both peers compute the same ids from the same keys.
     */
    private fun device(identity: ByteArray) = DeviceId(ContentProtection.hash(identity).copyOf(16).joinToString("") { "%02x".format(it) })

    /** Random 12-byte nonce first, then the AES-GCM ciphertext and tag. */
    private fun seal(key: ByteArray, plaintext: ByteArray): ByteArray =
        ContentProtection.random(12).let { nonce -> nonce + ContentProtection.encrypt(key, nonce, ByteArray(0), plaintext) }

    private fun open(key: ByteArray, ciphertext: ByteArray): ByteArray {
        // The input must be longer than the 12-byte nonce, and anything shorter throws
        // IllegalArgumentException.
        require(ciphertext.size > 12)
        // Empty associated data is used here to match what seal passes.
        return ContentProtection.decrypt(key, ciphertext.copyOf(12), ByteArray(0), ciphertext.copyOfRange(12, ciphertext.size))
    }
}
