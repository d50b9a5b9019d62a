package com.daldato.shared.services

import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.messaging.EncryptedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Relay prekeys kept available for peers that start a session with this device. */
private const val PREKEY_TARGET = 5
private const val PASS_DELAY_MS = 250L
private const val PEER_INTERVAL_MS = 1_000L
private const val PREKEY_INTERVAL_MS = 10_000L
private const val HISTORY_INTERVAL_MS = 60_000L
/**
 * 24 × 60 × 60 × 1,000 = 86,400,000 ms, one day.
 */
private const val BACKUP_INTERVAL_MS = 24 * 60 * 60 * 1_000L

/**
 * The authenticated session on one relay transport: wires the messaging services onto the runtime,
 * publishes prekeys, reports connected, then receives, retries and pumps calls until the session
 * ends. A transport failure ends the session; the runtime reconnects.
 */
internal fun messagingSession(
    app: ApplicationServices,
    runtime: CommunicationRuntime,
    scope: CoroutineScope,
    session: DeviceSession,
): suspend (EncryptedTransport) -> Unit = { t ->
    val policy = runtime.policy
    val local = app.trust.requireActive(runtime.deviceId)
    val messaging = app.messaging(t, policy.holdUnknownSenders, policy.verifyOnEstablish)
    val directory = RemoteGroupDirectory(runtime.backend, runtime.protectedState)
    val groups = app.groups(t, directory)
    runtime.messaging = messaging
    runtime.accountMessages = if (policy.multiDevice) app.accountMessaging(t) else null
    runtime.deviceLinks = policy.deviceLinks(app, t)
    runtime.synchronization = if (local.permissions.syncHistory) app.synchronization(t) else null
    runtime.readStates = app.readStates(t)
    runtime.groupMessages = groups
    runtime.deletion = app.deletions(t, directory)
    runtime.privateGroups = app.privateGroups(groups, runtime.backend, runtime.protectedState, runtime.revision) { runtime.changed.value += 1 }
    publishPreKeys(app, messaging, t)
    runtime.connectionState.value = policy.connectedStatus
    var peersAt = 0L
    var preKeysAt = System.currentTimeMillis()
    while (scope.isActive) {
        var changed = 0
        val now = System.currentTimeMillis()
        // peersAt starts at zero, so the first pass syncs peers at once; preKeysAt starts now
        // because prekeys were just published.
        if (now - peersAt >= PEER_INTERVAL_MS) {
            peersAt = now
            step(runtime, "peers") { policy.synchronizePeers(app, session, t, runtime.peers) { changed++ } }
            // A failed step yields null, counted as zero changes.
            changed += step(runtime, "group-list") { runtime.privateGroups?.synchronize()?.getOrThrow() } ?: 0
        }
        if (now - preKeysAt >= PREKEY_INTERVAL_MS) {
            preKeysAt = now
            step(runtime, "prekeys") { publishPreKeys(app, messaging, t) }
        }
        changed += step(runtime, "receive") { messaging.receive().getOrThrow() } ?: 0
        changed += step(runtime, "receipts") { runtime.readStates?.receive()?.getOrThrow() } ?: 0
        runtime.synchronization?.let { sync ->
            changed += step(runtime, "sync") { sync.receive().getOrThrow() } ?: 0
            // Send results do not add to changed.
            ownSyncPeers(app, runtime).forEach { peer -> step(runtime, "sync") { sync.send(peer).getOrThrow() } }
        }
        runtime.deletion?.let { deletion ->
            changed += step(runtime, "deletion") { deletion.receive().getOrThrow() } ?: 0
            // The recovery result does not add to changed.
            step(runtime, "deletion") { deletion.recover().getOrThrow() }
        }
        changed += step(runtime, "groups") { groups.receive().getOrThrow() } ?: 0
        // receipt is null when links are off or the step failed.
        runtime.deviceLinks?.let { links -> step(runtime, "links") { links.receive().getOrThrow() } }?.let { receipt ->
            if (receipt.processed > 0) changed++
            // An imported account registry changes this device's own permissions, so the session
            // reopens with them.
            if (receipt.linked) runtime.reopenRequested = true
        }
        step(runtime, "calls") { runtime.calls.pump(app, t) }
        step(runtime, "held") { policy.acceptHeldSenders(app, messaging) { changed++ } }
        runtime.synchronization?.let { sync ->
            if (now - runtime.historyPublishedAt >= HISTORY_INTERVAL_MS && ownSyncPeers(app, runtime).isNotEmpty()) {
                // The time is set before publishing, so a failed publish waits a full interval.
                runtime.historyPublishedAt = now
                // Only the primary device publishes the shared history; every device publishes its own
                // notes to self and deletions.
                if (runCatching { app.trust.requirePrimary(runtime.deviceId) }.isSuccess) step(runtime, "history") { sync.publishHistory() }
                step(runtime, "history") { app.selfMessages(sync).publishLocalHistory().getOrThrow(); sync.publishDeletions() }
            }
        }
        // A failed status call counts as disabled. The time is set before the attempt, so a failed
        // backup waits a full day.
        if (now - runtime.backupAttemptAt >= BACKUP_INTERVAL_MS && runtime.backups.status().getOrNull()?.enabled == true) {
            runtime.backupAttemptAt = now
            step(runtime, "backup") { runtime.backups.backUpNow().getOrThrow() }
        }
        // Checked only after the full pass, so every other step still runs first.
        if (runtime.reopenRequested) {
            // The flag is cleared before throwing, so the reopened session does not reopen again
            // at once.
            runtime.reopenRequested = false
            throw CommunicationRuntime.SessionReopen()
        }
        if (changed > 0) {
            // The self list is refreshed only when something changed.
            step(runtime, "self") { runtime.selfState.value = app.selfMessages().list().getOrThrow() }
            runtime.changed.value += 1
        }
        delay(PASS_DELAY_MS)
    }
}

/** Tops the relay up to [PREKEY_TARGET] published prekeys, as far as local capacity allows. */
private suspend fun publishPreKeys(app: ApplicationServices, messaging: ApplicationMessagingService, t: EncryptedTransport) {
    // Negative when the relay already holds more than the target. For example, 2 on the relay with
    // 10 free slots publishes 3.
    val missing = minOf(PREKEY_TARGET - t.preKeyCount(), app.crypto.availablePreKeySlots())
    repeat(missing.coerceAtLeast(0)) { messaging.publishPreKey().getOrThrow() }
}

/** This account's other devices that take part in history sync. */
private fun ownSyncPeers(app: ApplicationServices, runtime: CommunicationRuntime) =
    app.trust.devices().filter {
        it.deviceId != runtime.deviceId && it.userId == app.trust.device(runtime.deviceId)?.userId &&
            it.permissions.syncHistory && it.status != DeviceStatus.REVOKED
    }.map { it.deviceId }

/**
 * Runs one part of a session pass. A transport failure ends the session; any other failure is
 * noted on the runtime and the pass goes on.
 */
private suspend fun <T> step(runtime: CommunicationRuntime, name: String, action: suspend () -> T): T? = try {
    // A failing prekey publish aborts the rest of that top-up.
    action()
} catch (cancellation: CancellationException) {
    // Cancellation is rethrown so that stopping the scope is never recorded as a step failure.
    throw cancellation
} catch (failure: Exception) {
    // && binds tighter than ||: a transport-kind service failure or any
    // EncryptedTransportException ends the session.
    if (failure is ApplicationServiceException && failure.failure == ApplicationFailure.TRANSPORT ||
        failure is com.daldato.shared.messaging.EncryptedTransportException) throw failure
    // Only the latest failing step name is kept; earlier ones are overwritten.
    runtime.operationFailure = name
    null
}
