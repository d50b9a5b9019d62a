/*
 * Holds a service's whole local state as one kotlinx-serializable object: a few scalar
 * identifiers, counters and a workspace snapshot, plus many string-keyed maps and sets. The
 * collections are val references to mutable LinkedHashMap and LinkedHashSet instances, so callers
 * change them in place instead of replacing the fields, and iteration and encoding follow
 * insertion order. Every property has a default, so an encoded form that lacks a field decodes
 * with that field empty or at its initial value. Only account, primary, registryRevision,
 * importedRevision, clock and modelWorkspace can be reassigned.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import com.daldato.shared.domain.SelfMessage
import kotlinx.serialization.Serializable

/**
 * Because this is a data class, copy() is shallow: the copy and the original share every map and
 * set, so mutating a collection through one changes the other too. importedRevision starts at -1,
 * one below registryRevision's starting value of 0, so the two are never equal in a freshly built
 * state.
 */
@Serializable
data class LocalServiceState(
    val groupMembershipLost: MutableSet<String> = linkedSetOf(),
    val pendingGroupCreations: MutableMap<String, GroupSnapshot> = linkedMapOf(),
    val encryptedFanout: MutableMap<String, EncryptedFanoutPlan> = linkedMapOf(),
    val version: Int = 1,
    var account: String? = null,
    var primary: String? = null,
    var registryRevision: Long = 0,
    var importedRevision: Long = -1,
    var clock: Long = 0,
    val devices: MutableMap<String, Device> = linkedMapOf(),
    val challenges: MutableMap<String, SignedLinkChallenge> = linkedMapOf(),
    val syncAcknowledgements: MutableMap<String, String> = linkedMapOf(),
    val operations: MutableMap<String, DeltaOperation> = linkedMapOf(),
    val winners: MutableMap<String, DeltaOperation> = linkedMapOf(),
    val acknowledged: MutableMap<String, MutableSet<String>> = linkedMapOf(),
    val pendingSync: MutableMap<String, SyncBatch> = linkedMapOf(),
    val pendingProjections: MutableSet<String> = linkedSetOf(),
    val calls: MutableMap<String, SignallingCall> = linkedMapOf(),
    val outgoingSignals: MutableMap<String, SignalPacket> = linkedMapOf(),
    /** Signal identifiers already applied. */
    val processedSignals: MutableSet<String> = linkedSetOf(),
    val groupViews: MutableMap<String, GroupSnapshot> = linkedMapOf(),
    val groupMessages: MutableMap<String, GroupMessage> = linkedMapOf(),
    val groupPending: MutableMap<String, MutableList<ByteArray>> = linkedMapOf(),
    val communities: MutableMap<String, Community> = linkedMapOf(),
    val search: MutableMap<String, SearchDocument> = linkedMapOf(),
    val attachments: MutableMap<String, AttachmentReference> = linkedMapOf(),
    val chunkedAttachments: MutableMap<String, ChunkTransfer> = linkedMapOf(),
    val attachmentBindings: MutableMap<String, MutableSet<String>> = linkedMapOf(),
    val attachmentAssemblies: MutableMap<String, MutableSet<String>> = linkedMapOf(),
    val expiredAttachmentBlobs: MutableSet<String> = linkedSetOf(),
    val expiredAttachmentAssemblies: MutableSet<String> = linkedSetOf(),
    val recordings: MutableMap<String, RecordingRecord> = linkedMapOf(),
    val cognitiveGrants: MutableMap<String, ContextGrant> = linkedMapOf(),
    val commands: MutableMap<String, AssistantCommand> = linkedMapOf(),
    val reminders: MutableMap<String, Reminder> = linkedMapOf(),
    val payments: MutableMap<String, PaymentRecord> = linkedMapOf(),
    val peerRegistryRevisions: MutableMap<String, Long> = linkedMapOf(),
    val peerRegistryDigests: MutableMap<String, ByteArray> = linkedMapOf(),
    val backupReferences: MutableSet<String> = linkedSetOf(),
    val recordingConsents: MutableMap<String, MutableList<RecordingConsent>> = linkedMapOf(),
    val restoredMessages: MutableMap<String, RestoredMessageText> = linkedMapOf(),
    var modelWorkspace: ModelWorkspaceSnapshot = ModelWorkspaceSnapshot(),
    val selfMessages: MutableMap<String, SelfMessage> = linkedMapOf(),
    val deletions: MutableMap<String, MessageDeletion> = linkedMapOf(),
    val pendingDeletions: MutableSet<String> = linkedSetOf(),
    val deletionOutbox: MutableMap<String, PendingDeletionControl> = linkedMapOf(),
    val retiredGroupEnvelopes: MutableSet<String> = linkedSetOf()
)
