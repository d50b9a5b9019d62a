package com.daldato.shared.crypto

import com.daldato.shared.domain.GroupId

/**
 * Cryptographic operations interface for E2EE messaging.
 */
interface CryptoProvider {
    // --- Identity & Key Management ---

    /** Generates a new identity key pair. */
    fun generateIdentityKeyPair(): KeyPair

    /** Generates a pre-key bundle with both signed and one-time pre-keys. */
    fun generatePreKeyBundle(signedPreKeyCount: Int, oneTimePreKeyCount: Int): PreKeyBundle

    // --- 1:1 Messaging ---

    /** Creates a session with a recipient using their pre-key bundle. */
    fun createSession(
        localIdentityKey: KeyPair,
        recipientBundle: PreKeyBundle
    ): Session

    /** Encrypts a message for a 1:1 conversation. */
    fun encrypt(session: Session, plaintext: ByteArray): EncryptedMessage

    /** Decrypts a message from a 1:1 conversation. */
    fun decrypt(session: Session, encryptedMessage: EncryptedMessage): ByteArray

    // --- Group Messaging (Sender Keys) ---

    /** Creates a sender key for group messaging. */
    fun createGroupSenderKey(groupId: GroupId): SenderKey

    /** Encrypts a message for a group. */
    fun encryptGroup(senderKey: SenderKey, plaintext: ByteArray): GroupEncryptedMessage

    /** Decrypts a group message. */
    fun decryptGroup(senderKey: SenderKey, encryptedMessage: GroupEncryptedMessage): ByteArray

    // --- Utility ---

    /** Generates random bytes. */
    fun randomBytes(length: Int): ByteArray

    /** Creates a signature over data using the given private key. */
    fun sign(data: ByteArray, privateKey: ByteArray): ByteArray

    /** Verifies a signature. */
    fun verify(data: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean

    // --- Backup Key Derivation ---

    /** 
     * Derives a backup encryption key from user's recovery phrase.
     */
    fun deriveBackupKey(recoveryPhrase: String, salt: ByteArray): ByteArray

    /**
     * Derives a subkey from a master key.
     * @param masterKey The master key
     * @param purpose Purpose string for domain separation (e.g., "media-backup")
     * @param salt Salt
     * @return Derived key
     */
    fun deriveKey(masterKey: ByteArray, purpose: String, salt: ByteArray): ByteArray

    /**
     * Performs HKDF-SHA256.
     * @param inputKey Input key material
     * @param salt Salt
     * @param info Context and application specific information
     * @param length Desired output length in bytes
     * @return Derived key material
     */
    fun hkdfSha256(inputKey: ByteArray, salt: ByteArray, info: String, length: Int): ByteArray

    /**
     * Constant-time comparison of two byte arrays.
     * Protects against timing attacks.
     */
    fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean
}
