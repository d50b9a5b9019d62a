/*
 * Keeps one serialized authority state in transactional secure storage and hands it to callers
 * inside the storage's exclusive section. Each access loads or creates the state, checks its
 * version and pepper length, runs the caller's block, then checks collection limits. Only write
 * access stores the re-encoded state. The pepper is zeroed when every access ends, so blocks must
 * not keep a reference to it.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import kotlinx.serialization.encodeToString

class IdentityAuthorityStore(
    private val storage: TransactionalSecureStorage,
) {
    /**
     * Changes the block makes are persisted only if the block and every limit check succeed.
     */
    fun <T> transaction(block: (AuthorityState) -> T): T = access(write = true, block)

    fun <T> read(block: (AuthorityState) -> T): T = access(write = false, block)

    private fun <T> access(write: Boolean, block: (AuthorityState) -> T): T = storage.exclusive {
        val bytes = storage.get("identity-authority-v1")
        val state = if (bytes == null) {
            // A missing state after initialization means the stored authority was lost.
            check(!storage.contains("identity-authority-initialized")) { "Identity authority unavailable" }
            // Even a read call creates and stores this initial state on first access.
            val initial = AuthorityState(pepper = ContentProtection.random(32))
            val payload = serviceJson.encodeToString(initial).encodeToByteArray()
            try {
                storage.put("identity-authority-v1", payload)
            } finally {
                payload.fill(0)
            }
            // The state is stored before the initialized marker, so a crash between the two leaves
            // readable state rather than a marker with no state.
            storage.put("identity-authority-initialized", byteArrayOf(1))
            initial
        } else {
            try {
                serviceJson.decodeFromString<AuthorityState>(bytes.decodeToString())
            } catch (_: Exception) {
                throw IllegalArgumentException("Invalid service payload")
            } finally {
                bytes.fill(0)
            }
        }
        try {
            require(state.version == 1 && state.pepper.size == 32)
            val result = block(state)
            // Limits are checked after the block runs, so a block that grows a collection past
            // them throws before anything is written.
            require(
                state.accounts.size <= 10000 && state.devices.size <= 20000 &&
                    state.tokens.size <= 20000 && state.challenges.size <= 1000 &&
                    state.oidcChallenges.size <= 1000 &&
                    state.backendOtps.size <= 1000 &&
                    state.developmentChallenges.size <= 1000 &&
                    state.developmentConversations.size <= 10000 &&
                    state.rates.size <= 20000 &&
                    state.calls.size <= 1000 &&
                    state.consents.size <= 10000,
            )
            if (write) {
                val payload = serviceJson.encodeToString(state).encodeToByteArray()
                try {
                    // Caps the encoded payload at 6291456 bytes, which is 6 MiB.
                    require(payload.size <= 6291456)
                    storage.put("identity-authority-v1", payload)
                } finally {
                    payload.fill(0)
                }
            }
            result
        } finally {
            state.pepper.fill(0)
        }
    }
}
