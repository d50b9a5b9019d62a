/*
 * Wraps JDK primitives for random bytes, SHA-256, HMAC-SHA256, key derivation, AES-256-GCM and an
 * HMAC-SHA1 password for a TURN username. It keeps no state, since each call makes its own Mac,
 * Cipher or SecureRandom.
 */
package com.daldato.shared.crypto

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object ContentProtection {
    fun random(size: Int): ByteArray = ByteArray(size).also(SecureRandom()::nextBytes)

    fun hash(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    fun mac(key: ByteArray, bytes: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(bytes)
    }

    fun derive(master: ByteArray, salt: ByteArray, purpose: String): ByteArray {
        require(master.size == 32 && salt.size == 32)
        // HMAC keyed by salt gives an intermediate key; HMAC of purpose plus byte 1 then gives one
        // 32-byte block, as in HKDF-SHA256 with length 32. The intermediate key is zeroed even if
        // that call throws.
        val prk = mac(salt, master)
        return try { mac(prk, purpose.encodeToByteArray() + byteArrayOf(1)) } finally { prk.fill(0) }
    }

    fun encrypt(key: ByteArray, nonce: ByteArray, aad: ByteArray, bytes: ByteArray) =
        cipher(Cipher.ENCRYPT_MODE, key, nonce, aad, bytes)

    fun decrypt(key: ByteArray, nonce: ByteArray, aad: ByteArray, bytes: ByteArray) =
        cipher(Cipher.DECRYPT_MODE, key, nonce, aad, bytes)

    private fun cipher(mode: Int, key: ByteArray, nonce: ByteArray, aad: ByteArray, bytes: ByteArray): ByteArray {
        require(key.size == 32 && nonce.size == 12)
        val aes = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag makes encrypted output 16 bytes longer, so 10 bytes become 26. Decrypt
        // throws if the tag or aad does not match.
        aes.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        aes.updateAAD(aad)
        return aes.doFinal(bytes)
    }

    fun coturnRestPassword(secret: ByteArray, username: String): String {
        require(secret.size in 32..1024)
        val user = username.encodeToByteArray()
        try {
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(SecretKeySpec(secret, "HmacSHA1"))
            val digest = mac.doFinal(user)
            // The 20-byte digest encodes to 28 Base64 characters.
            return try { Base64.getEncoder().encodeToString(digest) } finally { digest.fill(0) }
        } finally { user.fill(0) }
    }
}
