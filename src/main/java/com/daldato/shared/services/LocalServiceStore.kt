package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ModelWorkspaceSnapshot

class LocalServiceStore(private val storage: TransactionalSecureStorage) {
    /**
     * Every read, mutation and write of the state happens inside one exclusive storage section, so
     * concurrent callers cannot interleave.
     */
    internal fun <T> transaction(action: LocalServiceState.(LocalServiceState) -> T): T = storage.exclusive {
        val current = storage.get("application-services-v1")
        val state = if (current == null) {
            // A missing state after first initialization means the stored record was lost.
            if (storage.contains("application-services-initialized")) throw IllegalStateException("Service state unavailable")
            LocalServiceState()
        } else {
            // The decoded byte copy is zeroed in the finally block whether decoding succeeds or
            // fails.
            try { serviceJson.decodeFromString<LocalServiceState>(LocalServiceState.serializer(), current.decodeToString()) }
            catch (_: Exception) { throw IllegalStateException("Service state corrupt") }
            finally { current.fill(0) }
        }
        check(state.version == 1)
        // The action mutates the decoded state in place; its changes are persisted only if the
        // checks below pass.
        val result = action(state, state)
        // Size limits are checked after the action, so a mutation exceeding them throws and
        // nothing is stored.
        check(state.devices.size <= 64 && state.challenges.size <= 16 && state.operations.size <= 10000 && state.calls.size <= 1024)
        val encoded = serviceJson.encodeToString(LocalServiceState.serializer(), state).encodeToByteArray()
        // Encoded state above 6 MiB (6291456 bytes) is rejected; the encoded buffer is zeroed
        // either way.
        try { if (encoded.size > 6291456) throw IllegalStateException("Service state capacity"); storage.put("application-services-v1", encoded) } finally { encoded.fill(0) }
        // The marker is written once the first state is stored, so a later missing state record
        // is reported rather than silently reset.
        if (current == null) storage.put("application-services-initialized", byteArrayOf(1))
        result
    }

    internal fun erasePrivateData(localDevice: DeviceId) = transaction { state ->
        // Attachment keys and message payloads are zeroed before their maps are emptied.
        state.operations.values.forEach { it.payload.fill(0) }
        state.winners.values.forEach { it.payload.fill(0) }
        state.operations.clear(); state.winners.clear(); state.acknowledged.clear(); state.pendingSync.clear(); state.pendingProjections.clear()
        state.calls.clear(); state.outgoingSignals.clear(); state.processedSignals.clear()
        state.challenges.clear(); state.groupMessages.clear(); state.groupPending.clear(); state.groupViews.clear()
        state.communities.clear(); state.pendingGroupCreations.clear(); state.groupMembershipLost.clear()
        // Keys are zeroed before the attachment maps are cleared, since clearing only drops the
        // references.
        state.attachments.values.forEach { it.key.fill(0) }
        state.chunkedAttachments.values.forEach { it.reference.key.fill(0) }
        state.search.clear(); state.attachments.clear(); state.chunkedAttachments.clear(); state.attachmentBindings.clear(); state.attachmentAssemblies.clear()
        state.expiredAttachmentBlobs.clear(); state.expiredAttachmentAssemblies.clear(); state.recordings.clear(); state.cognitiveGrants.clear(); state.commands.clear(); state.reminders.clear()
        state.payments.clear()
        state.backupReferences.clear(); state.recordingConsents.clear(); state.restoredMessages.clear()
        state.encryptedFanout.clear(); state.selfMessages.clear(); state.deletions.clear()
        state.pendingDeletions.clear(); state.deletionOutbox.clear()
        state.retiredGroupEnvelopes.clear()
        // The model workspace is reset to an empty snapshot.
        state.modelWorkspace = ModelWorkspaceSnapshot()
        // The local entry is copied before clearing, so it can be reinserted afterwards.
        val local = state.devices[localDevice.value]?.copy(deviceName = "")
        state.devices.clear()
        // Only the local device is kept, with its string fields blanked.
        if (local != null) state.devices[localDevice.value] = local
        state.peerRegistryRevisions.clear(); state.peerRegistryDigests.clear()
        state.syncAcknowledgements.clear(); state.acknowledged.clear()
    }
}

/**
 * Runs a state action written as a plain function of the state (the small action classes).
 */
internal fun <T> LocalServiceStore.transaction(action: (LocalServiceState) -> T): T = transaction { action(it) }
