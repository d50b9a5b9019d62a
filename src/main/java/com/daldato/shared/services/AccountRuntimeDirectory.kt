/*
 * Keeps a stored index of account runtime profiles under one key, holding an install id, the
 * active slot and one to eight profiles. Each public method runs inside storage.exclusive, calls
 * load to read and check the index, and may save a changed copy. load and save do not call
 * exclusive themselves.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.UserId
import kotlinx.serialization.encodeToString
import java.util.UUID

internal class AccountRuntimeDirectory(private val storage: TransactionalSecureStorage) {
    private val key = "release-account-profiles-v1"
    /**
     * Seeds a fresh random install id and a single "legacy" profile, which is also the active
     * slot.
     */
    private fun initial() = RuntimeProfileIndex(
        UUID.randomUUID().toString(),
        "legacy",
        listOf(AccountRuntimeProfile("legacy")),
    )

    internal fun load(): RuntimeProfileIndex {
        // When nothing is stored yet, the seed is saved first and then returned.
        val bytes = storage.get(key) ?: return initial().also(::save)
        return try {
            try {
                serviceJson.decodeFromString<RuntimeProfileIndex>(bytes.decodeToString())
            } catch (e: Exception) {
                // Any decode failure is replaced by this message, so the original cause is not
                // kept.
                throw IllegalArgumentException("Invalid service payload")
            }.also {
                // The round trip rejects UUIDs that parse but are not in lowercase canonical form,
                // such as an uppercase one.
                require(UUID.fromString(it.physicalInstall).toString() == it.physicalInstall)
                require(it.profiles.size in 1..8)
                require(it.profiles.map(AccountRuntimeProfile::slot).distinct().size == it.profiles.size)
                // The active slot must name an existing profile, and bound user ids must not
                // repeat across profiles.
                require(it.profiles.any { profile -> profile.slot == it.activeSlot })
                val identities = it.profiles.mapNotNull(AccountRuntimeProfile::userId)
                require(identities.size == identities.distinct().size)
            }
        } finally {
            // The raw bytes are cleared even when decoding or a check throws.
            bytes.fill(0)
        }
    }

    internal fun save(index: RuntimeProfileIndex) {
        val bytes = serviceJson.encodeToString(index).encodeToByteArray()
        try {
            storage.put(key, bytes)
        } finally {
            bytes.fill(0)
        }
    }

    fun physicalInstallationId() = storage.exclusive { load().physicalInstall }
    fun active() = storage.exclusive { load().let { index -> index.profiles.single { it.slot == index.activeSlot } } }
    fun profiles() = storage.exclusive { load().profiles.toList() }

    fun createAndActivate() = storage.exclusive {
        val index = load()
        // This keeps the count within the limit that load enforces.
        require(index.profiles.size < 8)
        val generated = UUID.randomUUID().toString()
        // The new slot id is the random UUID without its dashes.
        val profile = AccountRuntimeProfile(generated.replace("-", ""))
        save(index.copy(activeSlot = profile.slot, profiles = index.profiles + profile))
        profile
    }

    /**
     * single throws for an unknown slot, so nothing is saved.
     */
    fun activate(slot: String) = storage.exclusive { val index = load(); index.profiles.single { it.slot == slot }.also { save(index.copy(activeSlot = slot)) } }

    fun bindActive(user: UserId, verifiedEmail: String, expectedSlot: String? = null) = storage.exclusive {
        require(verifiedEmail.length in 3..254 && verifiedEmail.none(Char::isISOControl))
        val index = load(); val current = index.profiles.single { it.slot == index.activeSlot }
        require(expectedSlot == null || current.slot == expectedSlot) { "Account profile changed during authentication" }
        require(current.userId == null || current.userId == user) { "Account profile identity mismatch" }
        // A user may be bound to at most one profile.
        require(index.profiles.none { it.slot != current.slot && it.userId == user }) { "Account already has a protected profile" }
        current.copy(userId = user, verifiedEmail = verifiedEmail).also {
            save(index.copy(profiles = index.profiles.map { profile -> if (profile.slot == current.slot) it else profile }))
        }
    }
}
