/*
 * Keeps one owner's privacy preferences, blocks and reports in the database. Each user-driven
 * change first passes authorize, which demands the local device and an active device of owner;
 * projectSynchronizedBlock instead requires the synced local device. Block state lives both in a
 * block table and in an account-contact flag, which are written together in one transaction, and
 * isBlocked treats either one as a block.
 */
package com.daldato.shared.services

import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId

class PrivacyService(
    private val database: SaatvaDatabase,
    internal val owner: UserId,
    private val trust: DeviceTrustService,
    internal val now: () -> Long = System::currentTimeMillis
) {
    private val q get() = database.saatvaDatabaseQueries

    /** Stores the default row on first read and returns the default preferences. */
    fun preferences(): PrivacyPreferences {
        val row = q.selectPrivacy(owner.value).executeAsOneOrNull()
            ?: run { q.putPrivacy(owner.value, 2, 0); return PrivacyPreferences() }
        // A stored visibility of 2 means hidden and any other value shows presence; any nonzero
        // receipts value turns receipts on.
        return PrivacyPreferences(row.read_receipts_enabled != 0L, row.last_seen_visibility != 2L)
    }
    private fun authorize(actor: DeviceId) {
        // Only the local device may act, and its active record must then belong to owner.
        require(actor == trust.localDevice)
        check(trust.requireActive(actor).userId == owner)
    }
    fun set(actor: DeviceId, prefs: PrivacyPreferences) {
        authorize(actor)
        database.transaction {
            // Both writes get the same encoded values (presence 0 or 2, receipts 1 or 0) and
            // commit together.
            q.putPrivacy(owner.value, if (prefs.showPresence) 0 else 2, if (prefs.readReceipts) 1 else 0)
            q.updatePrivacy(if (prefs.showPresence) 0 else 2, if (prefs.readReceipts) 1 else 0, owner.value)
        }
    }
    fun block(actor: DeviceId, target: UserId) {
        authorize(actor)
        require(owner != target)
        database.transaction {
            q.putBlock(owner.value, target.value, now())
            q.setAccountContactBlocked(1, owner.value, target.value)
        }
    }
    fun unblock(actor: DeviceId, target: UserId) { authorize(actor); database.transaction {
        q.removeBlock(owner.value, target.value)
        q.setAccountContactBlocked(0, owner.value, target.value)
    } }
    /**
     * The owner never counts as blocked; a mark in either store blocks target.
     */
    fun isBlocked(target: UserId) = target != owner &&
        (q.selectBlock(owner.value, target.value).executeAsOne() ||
            q.selectAccountContactBlock(owner.value, target.value).executeAsOne())
    /** Applies a synchronized block state for the local account in one transaction. */
    internal fun projectSynchronizedBlock(target: UserId, blocked: Boolean) {
        val local = trust.requireSync(trust.localDevice)
        require(local.userId == owner && target != owner)
        database.transaction {
            if (blocked) q.putBlock(owner.value, target.value, now())
            else q.removeBlock(owner.value, target.value)
            q.setAccountContactBlocked(if (blocked) 1 else 0, owner.value, target.value)
        }
    }
    fun report(actor: DeviceId, target: UserId, reason: ReportReason) { authorize(actor); require(owner != target); q.putReport(owner.value, target.value, reason.name, now()) }
    /**
     * An unknown device gives false, as does a device whose user is blocked.
     */
    fun allowPeer(peer: DeviceId): Boolean = trust.device(peer)?.takeIf { !isBlocked(it.userId) } != null
}
