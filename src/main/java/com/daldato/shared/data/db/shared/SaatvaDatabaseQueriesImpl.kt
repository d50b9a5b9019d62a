/*
 * Implements the SaatvaDatabaseQueries interface over a SqlDriver. Reads return SQLDelight Query
 * objects whose mapper pulls each column from the cursor by position; writes run one SQL statement
 * with arguments bound by one-based index. The copy-on-write lists declared first are the shared
 * state. Each Query is built around one of them, and most writes follow driver.execute with
 * notifyQueries, naming through database.saatvaDatabaseQueries the list of every select that reads
 * the changed table, so live listeners re-run. Selects without arguments use the library's Query
 * factory inline; selects with arguments use the inner Query subclasses at the end, whose execute
 * rebinds the stored arguments on every read.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers
import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Conversation_participant_devices
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Devices
import com.daldato.shared.data.db.Group_sender_keys
import com.daldato.shared.data.db.Identity_keys
import com.daldato.shared.data.db.Legal_document_versions
import com.daldato.shared.data.db.Media_refs
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.Onboarding_progress
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Privacy_settings
import com.daldato.shared.data.db.Profile_photos
import com.daldato.shared.data.db.Protected_identity_refs
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.Restore_progress
import com.daldato.shared.data.db.Retention_jobs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails
import com.daldato.shared.data.db.SelectLegalHistory
import com.daldato.shared.data.db.Session_keys
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.daldato.shared.data.db.Users
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extends TransacterImpl, which supplies notifyQueries and transaction support over the same
 * driver. Inside a transaction block, the notifications that notifyQueries collects are held until
 * the transaction finishes instead of firing at once. database is used only inside notifyQueries
 * lambdas, where it reaches the listener lists through database.saatvaDatabaseQueries.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Listener list for selectAllConversations. notifyQueries receives it from insertConversation,
   * updateConversation, deleteConversation, updateConversationUnreadCount,
   * updateConversationDraft, clearConversationDrafts, insertMessage, updateMessage,
   * unlinkLastMessages and wipeConversations. copyOnWriteList lets a notification walk the list
   * while listeners are being added or removed on another thread.
   */
  internal val selectAllConversations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectConversationById; the same conversation and message writes that
   * refresh selectAllConversations name it, so a single-row view refreshes with the list views.
   */
  internal val selectConversationById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPinnedConversations; it is notified together with the other three
   * conversation lists by every conversation write and by insertMessage and updateMessage.
   */
  internal val selectPinnedConversations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectArchivedConversations; notified alongside selectPinnedConversations,
   * so changing archived through updateConversation refreshes both filtered views.
   */
  internal val selectArchivedConversations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMessagesByConversation. notifyQueries receives it from insertMessage,
   * updateMessage, deleteMessageForMe, deleteMessageForEveryone, updateMessageStatus,
   * updateMessageReactions, markMessageSynced, clearReplyReferences, applyMessageTombstone,
   * eraseExpiredMessage, deleteConversation and wipeConversations.
   */
  internal val selectMessagesByConversation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMessageById; every write that names selectMessagesByConversation also
   * names this list.
   */
  internal val selectMessageById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for searchMessages; it receives the same message writes as
   * selectMessagesByConversation, although the search reads through the messages_fts join.
   */
  internal val searchMessages: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectUnsyncedMessages; markMessageSynced is among its writers and flips the
   * synced = 0 filter that query uses, dropping the row from its result.
   */
  internal val selectUnsyncedMessages: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllContacts. notifyQueries receives it from insertContact,
   * updateContact, deleteContact, setAccountContactBlocked, wipeContacts and wipeUsers.
   */
  internal val selectAllContacts: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectContactById; same writers as selectAllContacts.
   */
  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for searchContacts; same writers as selectAllContacts.
   */
  internal val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectBlockedContacts; setAccountContactBlocked is among its writers, and it
   * changes the blocked = 1 filter this query uses.
   */
  internal val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAccountContactBlock. Its query class builds SQL text that varies with
   * a null target, but the list itself is fixed and receives the contact writes and wipeUsers.
   */
  internal val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllDevices. notifyQueries receives it from insertDevice, updateDevice,
   * deleteDevice, provisionVerifiedDevice, updateAuthenticatedDevicePermissions and wipeUsers.
   */
  internal val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectDeviceById; same writers as selectAllDevices.
   */
  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectActiveDevices; same writers as selectAllDevices. A status change
   * through updateAuthenticatedDevicePermissions can move a device into or out of its status = 2
   * filter.
   */
  internal val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllCalls; named by insertCall, updateCall, deleteCall and wipeCalls.
   */
  internal val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectCallById; same writers as selectAllCalls.
   */
  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectRecentCalls; same writers as selectAllCalls.
   */
  internal val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMediaById. notifyQueries receives it from insertMedia, updateMedia,
   * deleteMedia, eraseExpiredMedia, eraseExpiredMessage, deleteConversation and wipeConversations.
   */
  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMediaByConversation; same writers as selectMediaById.
   */
  internal val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMediaByMessage; same writers as selectMediaById.
   */
  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectCurrentPhotoByUser; named by upsertPhoto, removePhoto and wipeUsers.
   */
  internal val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPhotoById; same writers as selectCurrentPhotoByUser.
   */
  internal val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPhotoByHash; same writers as selectCurrentPhotoByUser.
   */
  internal val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectCurrentPhotoByUserWithDetails. Its query joins users for display_name,
   * so the user writes (saveAccountSettings, saveAccountLanguage, saveBasicIdentity, restoreUser,
   * provisionVerifiedAccount, updateVerifiedMobileLookup) name it alongside the photo writes and
   * wipeUsers.
   */
  internal val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectSyncState; named by upsertSyncState, deleteDevice, deleteConversation
   * and wipeConversations.
   */
  internal val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPendingSyncOperations; named by insertSyncOperation,
   * acknowledgeSyncOperation and wipeSync.
   */
  internal val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPendingOutboundQueueItems, named by every outbound-queue write and
   * wipeQueue. Its SQL compares against the current clock, but time passing notifies nothing;
   * listeners re-run only after one of those writes.
   */
  internal val selectPendingOutboundQueueItems: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectIdentityKey; named by insertIdentityKey, updateMasterKey and
   * deleteLegacyIdentity.
   */
  internal val selectIdentityKey: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectSessionKey; named by insertSessionKey, deleteLegacySessionKey,
   * deleteConversation and wipeConversations.
   */
  internal val selectSessionKey: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectSenderKey; named by insertSenderKey, deleteLegacySenderKey,
   * deleteConversation and wipeConversations.
   */
  internal val selectSenderKey: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllConsentRecords. notifyQueries receives it from upsertConsentRecord,
   * revokeConsentRecord, insertLegalAcceptance, revokeSmartPreference, wipeConsents and wipeUsers.
   */
  internal val selectAllConsentRecords: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectConsentRecord; same writers as selectAllConsentRecords.
   */
  internal val selectConsentRecord: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectConsentType; same writers as selectAllConsentRecords.
   */
  internal val selectConsentType: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectLegalDocuments; insertLegalDocument is the write in this class that
   * names it.
   */
  internal val selectLegalDocuments: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectLegalHistory. Its query joins consent_records with
   * legal_document_versions, so both the consent writes and insertLegalDocument name it, as does
   * wipeUsers.
   */
  internal val selectLegalHistory: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAccountSettings; named by the six user writes (settings, language,
   * basic identity, restoreUser, provisionVerifiedAccount, updateVerifiedMobileLookup) and
   * wipeUsers.
   */
  internal val selectAccountSettings: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectOnboarding; named by startOnboarding, markOnboardingProfile,
   * markOnboardingSetup, completeOnboarding, wipeOnboarding, deleteDevice and wipeUsers.
   */
  internal val selectOnboarding: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectSmartPreference; same writers as selectAllConsentRecords.
   */
  internal val selectSmartPreference: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectBackup; named by insertBackup, deleteBackup and wipeBackups.
   */
  internal val selectBackup: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllBackups; same writers as selectBackup.
   */
  internal val selectAllBackups: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectConversationParticipants; named by insertConversationParticipant,
   * deleteConversationParticipants, deleteConversation, wipeConversations and wipeUsers.
   */
  internal val selectConversationParticipants: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectConversationParticipantDevices; named by
   * insertConversationParticipantDevice, deleteConversationParticipants,
   * deleteConversationParticipantDevices and deleteDevice.
   */
  internal val selectConversationParticipantDevices: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectParticipantUser; named by the user writes and wipeUsers, since its
   * query reads from users.
   */
  internal val selectParticipantUser: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectIdentityRef; named by insertIdentityRef, advanceIdentityGeneration and
   * wipeIdentityRef.
   */
  internal val selectIdentityRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllIdentityRefs; same writers as selectIdentityRef.
   */
  internal val selectAllIdentityRefs: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectLegacyIdentities; same writers as selectIdentityKey, since both read
   * identity_keys.
   */
  internal val selectLegacyIdentities: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectSyncOperationById; same writers as selectPendingSyncOperations.
   */
  internal val selectSyncOperationById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectAllSyncOperations; same writers as selectPendingSyncOperations.
   */
  internal val selectAllSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectMessageExpiry; named by putMessageExpiry, shortenMessageExpiry,
   * markMessageExpired and wipeExpiry.
   */
  internal val selectMessageExpiry: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectDueMessages; same writers as selectMessageExpiry. markMessageExpired
   * sets expired_at, which removes a row from the due set.
   */
  internal val selectDueMessages: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectPrivacy; named by putPrivacy, updatePrivacy and wipeUsers.
   */
  internal val selectPrivacy: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for backupUsers; same writers as selectAccountSettings, since both read users.
   */
  internal val backupUsers: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for backupExpiry; same writers as selectMessageExpiry.
   */
  internal val backupExpiry: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for restoreProgress; named by startRestore, completeRestoreSql and
   * finishRestore.
   */
  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for retentionJobs; named by enqueueRetention and completeRetention.
   */
  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectBlock; named by putBlock, removeBlock and wipeUsers.
   */
  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectProtectedKeyRef; named by ensureProtectedKeyRef,
   * markProtectedKeyRefInitialized and retireKeyReferences.
   */
  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for legacySessionKeyExists; same writers as selectSessionKey, since both read
   * session_keys.
   */
  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for legacySenderKeyExists; same writers as selectSenderKey, since both read
   * group_sender_keys.
   */
  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectCallParticipants; named by insertCallParticipant,
   * deleteCallParticipants, deleteCall, wipeCalls and wipeUsers.
   */
  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectCallReferenceStorage; named by insertCallReferenceStorage,
   * deleteCallReferenceStorage, deleteCall and wipeCalls.
   */
  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectBackupBlobRef; named by insertBackupBlobRef, deleteBackupBlobRef,
   * deleteBackup and wipeBackups.
   */
  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column order in the cursor must match the table's column order, since SELECT * is read by
   * position: index 0 is conversation_id through index 15 settings_save_media_to_gallery. Adding or
   * reordering a table column shifts every index below and would hand the wrong value or type to
   * the mapper.
   */
  override fun <T : Any> selectAllConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long
  ) -> T): Query<T> = Query(-1825588069, selectAllConversations, driver, "SaatvaDatabase.sq",
      "selectAllConversations", "SELECT * FROM conversations ORDER BY pinned DESC, updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Passes SelectAllConversationsRowFactory as the mapper, so each row arrives as Conversations in
   * the pinned-first, most-recently-updated order of the SQL above.
   */
  override fun selectAllConversations(): Query<Conversations> = selectAllConversations(SelectAllConversationsRowFactory)

  /**
   * Builds the parameterised SelectConversationByIdQuery with a cursor lambda that reads the same
   * 16 positions as selectAllConversations. The `!!` columns (0, 1, 4-6, 8-10, 14, 15) throw
   * NullPointerException if the stored value is NULL; the rest pass null through. A missing id
   * yields an empty result, not an error.
   */
  override fun <T : Any> selectConversationById(conversation_id: String, mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long
  ) -> T): Query<T> = SelectConversationByIdQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * The row factory builds Conversations from the stored row, with the same column layout as
   * selectAllConversations.
   */
  override fun selectConversationById(conversation_id: String): Query<Conversations> = selectConversationById(conversation_id, SelectAllConversationsRowFactory)

  /**
   * Same 16-column mapper as selectAllConversations, over rows with pinned = 1 ordered by
   * updated_at descending. Example: pinned rows updated at 300 and 500 come back as 500, then 300.
   * A row storing pinned = 2 would not match.
   */
  override fun <T : Any> selectPinnedConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long
  ) -> T): Query<T> = Query(-68779156, selectPinnedConversations, driver, "SaatvaDatabase.sq",
      "selectPinnedConversations", "SELECT * FROM conversations WHERE pinned = 1 ORDER BY updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Reuses SelectAllConversationsRowFactory, since pinned rows carry the same column layout as the
   * full list.
   */
  override fun selectPinnedConversations(): Query<Conversations> = selectPinnedConversations(SelectAllConversationsRowFactory)

  /**
   * Same 16-column mapper over rows with archived = 1, newest update first. The filter is
   * independent of pinned, so a row with pinned = 1 and archived = 1 appears both here and in
   * selectPinnedConversations.
   */
  override fun <T : Any> selectArchivedConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long
  ) -> T): Query<T> = Query(991234722, selectArchivedConversations, driver, "SaatvaDatabase.sq",
      "selectArchivedConversations", "SELECT * FROM conversations WHERE archived = 1 ORDER BY updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Passes SelectArchivedConversationsRowFactory to the generic form; the result type is
   * Conversations.
   */
  override fun selectArchivedConversations(): Query<Conversations> = selectArchivedConversations(SelectArchivedConversationsRowFactory)

  /**
   * Builds Profile_photos through its constructor reference; the generic form's eight cursor
   * positions must follow the constructor's parameter order.
   */
  override fun selectPhotoByHash(user_id: String, sha256: String): Query<Profile_photos> =
      selectPhotoByHash(user_id, sha256, ::Profile_photos)

  /**
   * Reads p.* into positions 0-7 and the joined users.display_name into position 8, every one with
   * `!!`. The inner JOIN drops a photo whose user_id has no users row, so such a photo yields an
   * empty result here even though selectCurrentPhotoByUser still finds it.
   */
  override fun <T : Any> selectCurrentPhotoByUserWithDetails(
    user_id: String,
    mapper: (
      user_id: String,
      photo_id: String,
      attachment_id: String,
      mime_type: String,
      size_bytes: Long,
      sha256: String,
      uploaded_at: Long,
      is_current: Long,
      display_name: String,
    ) -> T,
  ): Query<T> = SelectCurrentPhotoByUserWithDetailsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * Uses the SelectCurrentPhotoByUserWithDetails constructor, whose nine parameters follow the
   * cursor's nine positions.
   */
  override fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails> = selectCurrentPhotoByUserWithDetails(user_id, ::SelectCurrentPhotoByUserWithDetails)

  /**
   * Looks up one sync state by the device_id and conversation_id pair. merkle_root is read as raw
   * bytes with getBytes; the other five columns are strings and a long, all non-null.
   */
  override fun <T : Any> selectSyncState(
    device_id: String,
    conversation_id: String,
    mapper: (
      device_id: String,
      conversation_id: String,
      merkle_root: ByteArray,
      vector_clock: String,
      last_synced_at: Long,
      pending_operations: String,
    ) -> T,
  ): Query<T> = SelectSyncStateQuery(device_id, conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Builds Sync_states from the six mapped columns in cursor order.
   */
  override fun selectSyncState(device_id: String, conversation_id: String): Query<Sync_states> =
      selectSyncState(device_id, conversation_id, ::Sync_states)

  /**
   * Returns the operations that selectPendingSyncOperations' SQL treats as not yet acknowledged by
   * deviceId. payload at position 3 is the only nullable column; a NULL there reaches the mapper
   * as null.
   */
  override fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T> = SelectPendingSyncOperationsQuery(deviceId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Builds Sync_operations rows through the constructor reference.
   */
  override fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations> =
      selectPendingSyncOperations(deviceId, ::Sync_operations)

  /**
   * Reads the queue items whose next_retry_at is at or before now, earliest first.
   * strftime('%s','now') gives whole seconds, so the millisecond threshold moves in steps of 1000:
   * at 5,000.9 s the bound is 5,000,000 ms, and an item due at 5,000,500 waits until the next
   * second.
   */
  override fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> T): Query<T> = Query(927842122, selectPendingOutboundQueueItems, driver, "SaatvaDatabase.sq",
      "selectPendingOutboundQueueItems",
      "SELECT * FROM outbound_queue WHERE next_retry_at <= strftime('%s','now')*1000 ORDER BY next_retry_at ASC"
      ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Builds Outbound_queue rows; the order from the generic form is kept, so the first element is
   * the item dequeueOutboundQueueItem would delete.
   */
  override fun selectPendingOutboundQueueItems(): Query<Outbound_queue> =
      selectPendingOutboundQueueItems(::Outbound_queue)

  /**
   * Returns the single key_material column as a ByteArray for the given purpose. An absent purpose
   * yields no rows; a stored NULL would throw at the `!!`.
   */
  override fun selectIdentityKey(purpose: String): Query<ByteArray> =
      SelectIdentityKeyQuery(purpose) { cursor ->
    cursor.getBytes(0)!!
  }

  /**
   * Reads all 15 session_keys columns for a conversation and sender device. Positions 5-11 are the
   * key byte arrays, and 12-14 the three counters; each is read with `!!`, so every column must be
   * non-null for the row to map.
   */
  override fun <T : Any> selectSessionKey(
    conversation_id: String,
    sender_device_id: String,
    mapper: (
      conversation_id: String,
      sender_device_id: String,
      session_id: String,
      sender_device_id_key: String,
      recipient_device_id: String,
      root_key: ByteArray,
      chain_key_send: ByteArray,
      chain_key_receive: ByteArray,
      ratchet_key_pair_send_public: ByteArray,
      ratchet_key_pair_send_private: ByteArray,
      ratchet_key_pair_receive_public: ByteArray,
      ratchet_key_pair_receive_private: ByteArray,
      message_number_send: Long,
      message_number_receive: Long,
      previous_counter: Long,
    ) -> T,
  ): Query<T> = SelectSessionKeyQuery(conversation_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBytes(5)!!,
      cursor.getBytes(6)!!,
      cursor.getBytes(7)!!,
      cursor.getBytes(8)!!,
      cursor.getBytes(9)!!,
      cursor.getBytes(10)!!,
      cursor.getBytes(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!
    )
  }

  /**
   * Builds Session_keys through its constructor, whose parameter order must match the 15 cursor
   * positions.
   */
  override fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys> = selectSessionKey(conversation_id, sender_device_id,
      ::Session_keys)

  /**
   * Reads one group sender key for a group and sender device: key_id as a long at position 2, then
   * three byte arrays.
   */
  override fun <T : Any> selectSenderKey(
    group_id: String,
    sender_device_id: String,
    mapper: (
      group_id: String,
      sender_device_id: String,
      key_id: Long,
      chain_key: ByteArray,
      signature_key_pair_public: ByteArray,
      signature_key_pair_private: ByteArray,
    ) -> T,
  ): Query<T> = SelectSenderKeyQuery(group_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getBytes(4)!!,
      cursor.getBytes(5)!!
    )
  }

  /**
   * Builds Group_sender_keys through its constructor reference.
   */
  override fun selectSenderKey(group_id: String, sender_device_id: String): Query<Group_sender_keys>
      = selectSenderKey(group_id, sender_device_id, ::Group_sender_keys)

  /**
   * Lists every consent_records row with record_type 'CAPABILITY', across all users. Rows that
   * insertLegalAcceptance writes carry 'LEGAL' and are excluded. revoked_at and the last three
   * columns are nullable; the rest use `!!`.
   */
  override fun <T : Any> selectAllConsentRecords(mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = Query(-142703139, selectAllConsentRecords, driver, "SaatvaDatabase.sq",
      "selectAllConsentRecords",
      "SELECT * FROM consent_records WHERE record_type = 'CAPABILITY'") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * Builds Consent_records through its constructor; selectConsentRecord and selectSmartPreference
   * use the same 12-column layout.
   */
  override fun selectAllConsentRecords(): Query<Consent_records> =
      selectAllConsentRecords(::Consent_records)

  /**
   * Returns every CAPABILITY record for the capability, for any user, because the WHERE clause has
   * no user filter. Revoked rows are included; callers check revoked_at.
   */
  override fun <T : Any> selectConsentRecord(capability: String, mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = SelectConsentRecordQuery(capability) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * Builds Consent_records rows for one capability.
   */
  override fun selectConsentRecord(capability: String): Query<Consent_records> =
      selectConsentRecord(capability, ::Consent_records)

  /**
   * Returns record_type for one consent_id. Rows written by insertLegalAcceptance carry 'LEGAL',
   * and the CAPABILITY filters elsewhere match 'CAPABILITY'.
   */
  override fun selectConsentType(consent_id: String): Query<String> =
      SelectConsentTypeQuery(consent_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Lists every legal document version grouped by document_id with revisions ascending. Example:
   * revisions 2 and 1 of one document come back as 1, then 2. effective_on is kept as a string,
   * not converted.
   */
  override fun <T : Any> selectLegalDocuments(mapper: (
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T> = Query(853614443, selectLegalDocuments, driver, "SaatvaDatabase.sq",
      "selectLegalDocuments", "SELECT * FROM legal_document_versions ORDER BY document_id, revision")
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Builds Legal_document_versions through its constructor reference.
   */
  override fun selectLegalDocuments(): Query<Legal_document_versions> =
      selectLegalDocuments(::Legal_document_versions)

  /**
   * Maps the 14 columns the join selects: five from consent_records, of which legal_action and
   * application_version may be null, and nine from legal_document_versions. The positions follow
   * the explicit SELECT list, not either table's column order.
   */
  override fun <T : Any> selectLegalHistory(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    granted_at: Long,
    legal_action: String?,
    application_version: String?,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T> = SelectLegalHistoryQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * Builds SelectLegalHistory rows in the order of the mapper's 14 positions.
   */
  override fun selectLegalHistory(user_id: String): Query<SelectLegalHistory> =
      selectLegalHistory(user_id, ::SelectLegalHistory)

  /**
   * Reads all 19 users columns for one user. username, avatar_uri,
   * settings_disappearing_timer_seconds and my_thought may be null; every other position uses
   * `!!`. Adding a users column before position 18 would shift this mapping.
   */
  override fun <T : Any> selectAccountSettings(user_id: String, mapper: (
    user_id: String,
    phone_number_hash: String,
    username: String?,
    display_name: String,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    settings_language: Long,
    settings_notifications_enabled: Long,
    settings_media_auto_download: Long,
    settings_disappearing_timer_seconds: Long?,
    settings_theme: String,
    my_thought: String?,
    profile_updated_at: Long,
    settings_contact_discovery_enabled: Long,
    settings_call_notifications_enabled: Long,
    settings_backup_enabled: Long,
    settings_reduced_motion: Long,
  ) -> T): Query<T> = SelectAccountSettingsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!
    )
  }

  /**
   * Builds Users through its constructor reference.
   */
  override fun selectAccountSettings(user_id: String): Query<Users> =
      selectAccountSettings(user_id, ::Users)

  /**
   * Reads onboarding progress for one user and device pair. otp_verified_at is required; the
   * profile, setup and completion fields stay null until the mark and complete writes fill them.
   */
  override fun <T : Any> selectOnboarding(
    user_id: String,
    device_id: String,
    mapper: (
      user_id: String,
      device_id: String,
      otp_verified_at: Long,
      profile_completed_at: Long?,
      setup_choice: String?,
      setup_completed_at: Long?,
      completed_at: Long?,
    ) -> T,
  ): Query<T> = SelectOnboardingQuery(user_id, device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6)
    )
  }

  /**
   * Builds Onboarding_progress through its constructor reference.
   */
  override fun selectOnboarding(user_id: String, device_id: String): Query<Onboarding_progress> =
      selectOnboarding(user_id, device_id, ::Onboarding_progress)

  /**
   * Returns at most one consent row: the newest active smart-features CAPABILITY record for the
   * user. It uses the same 12-column mapper as selectAllConsentRecords.
   */
  override fun <T : Any> selectSmartPreference(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = SelectSmartPreferenceQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * Builds Consent_records; an empty result means the user has no unrevoked smart-features record.
   */
  override fun selectSmartPreference(user_id: String): Query<Consent_records> =
      selectSmartPreference(user_id, ::Consent_records)

  /**
   * Reads one backup_metadata row by id, all five columns non-null.
   */
  override fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T> = SelectBackupQuery(backup_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Builds Backup_metadata through its constructor reference.
   */
  override fun selectBackup(backup_id: String): Query<Backup_metadata> = selectBackup(backup_id,
      ::Backup_metadata)

  /**
   * Lists every backup newest first by created_at. Rows sharing a created_at value have no
   * tie-break, so their relative order is whatever SQLite returns.
   */
  override fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T> = Query(502472572, selectAllBackups, driver, "SaatvaDatabase.sq",
      "selectAllBackups", "SELECT * FROM backup_metadata ORDER BY created_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Builds Backup_metadata rows in the newest-first order.
   */
  override fun selectAllBackups(): Query<Backup_metadata> =
      selectAllBackups(::Backup_metadata)

  /**
   * Reads a conversation's participants ordered by position, then user_id. invited_by is the only
   * nullable column.
   */
  override fun <T : Any> selectConversationParticipants(
    conversation_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      role: Long,
      joined_at: Long,
      invited_by: String?,
      position: Long,
    ) -> T,
  ): Query<T> = SelectConversationParticipantsQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  /**
   * Builds Conversation_participants through its constructor reference.
   */
  override fun selectConversationParticipants(conversation_id: String):
      Query<Conversation_participants> = selectConversationParticipants(conversation_id,
      ::Conversation_participants)

  /**
   * Reads the devices of one participant in one conversation, ordered by position, then device_id.
   */
  override fun <T : Any> selectConversationParticipantDevices(
    conversation_id: String,
    user_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      device_id: String,
      position: Long,
    ) -> T,
  ): Query<T> =
      SelectConversationParticipantDevicesQuery(conversation_id, user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Builds Conversation_participant_devices through its constructor reference.
   */
  override fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices> = selectConversationParticipantDevices(
      conversation_id, user_id, ::Conversation_participant_devices)

  /**
   * Returns the user_id back when the user exists, so an empty list means no users row has that
   * id.
   */
  override fun selectParticipantUser(user_id: String): Query<String> =
      SelectParticipantUserQuery(user_id) { cursor ->
    cursor.getString(0)!!
  }


  /**
   * Reads the protected identity ref for one purpose: the id, purpose, generation and status
   * columns in that order, all non-null.
   */
  override fun <T : Any> selectIdentityRef(purpose: String, mapper: (
      id: Long,
      purpose: String,
      generation: Long,
      status: String
  ) -> T): Query<T> = SelectIdentityRefQuery(purpose) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * The row mapper takes the columns in table order, so it never sees the `purpose` argument.
   */
  override fun selectIdentityRef(purpose: String): Query<Protected_identity_refs> = selectIdentityRef(purpose, ProtectedIdentityRefMapper)

  /**
   * Lists every protected identity ref in id order, with the same four positions as
   * selectIdentityRef.
   */
  override fun <T : Any> selectAllIdentityRefs(mapper: (
      id: Long,
      purpose: String,
      generation: Long,
      status: String
  ) -> T): Query<T> = Query(604172915, selectAllIdentityRefs, driver, "SaatvaDatabase.sq",
      "selectAllIdentityRefs", "SELECT * FROM protected_identity_refs ORDER BY id") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * Passes SelectAllIdentityRefsRowFactory, giving Protected_identity_refs rows.
   */
  override fun selectAllIdentityRefs(): Query<Protected_identity_refs> = selectAllIdentityRefs(SelectAllIdentityRefsRowFactory)

  /**
   * Names the two columns explicitly, so the mapper's positions 0 and 1 stay purpose and
   * key_material whatever other columns identity_keys has.
   */
  override fun <T : Any> selectLegacyIdentities(mapper: (
    purpose: String,
    key_material: ByteArray
  ) -> T):
      Query<T> = Query(-1363912975, selectLegacyIdentities, driver, "SaatvaDatabase.sq",
      "selectLegacyIdentities", "SELECT purpose, key_material FROM identity_keys") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!
    )
  }

  /**
   * Passes IdentityKeyMapper to produce Identity_keys from the purpose and key pair.
   */
  override fun selectLegacyIdentities(): Query<Identity_keys> = selectLegacyIdentities(IdentityKeyMapper)

  /**
   * Reads one sync operation by id with the same six positions as selectPendingSyncOperations; a
   * NULL payload reaches the mapper as null.
   */
  override fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
      operation_id: String,
      type: Long,
      target_id: String,
      payload: ByteArray?,
      timestamp: Long,
      acknowledged_by: String
  ) -> T): Query<T> = SelectSyncOperationByIdQuery(operation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Passes SyncOperationsCreator to produce Sync_operations.
   */
  override fun selectSyncOperationById(operation_id: String): Query<Sync_operations> =
      selectSyncOperationById(operation_id, SyncOperationsCreator)

  /**
   * Lists every sync operation ordered by timestamp, with operation_id breaking ties. Example: two
   * operations at timestamp 10 with ids "b" and "a" return "a" first.
   */
  override fun <T : Any> selectAllSyncOperations(mapper: (
      operation_id: String,
      type: Long,
      target_id: String,
      payload: ByteArray?,
      timestamp: Long,
      acknowledged_by: String
  ) -> T): Query<T> = Query(-1021933060, selectAllSyncOperations, driver, "SaatvaDatabase.sq",
      "selectAllSyncOperations", "SELECT * FROM sync_operations ORDER BY timestamp, operation_id") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Passes SelectAllSyncOperationsRowFactory to produce Sync_operations.
   */
  override fun selectAllSyncOperations(): Query<Sync_operations> = selectAllSyncOperations(SelectAllSyncOperationsRowFactory)

  /**
   * Reads the expiry rows of one message. expired_at stays null until markMessageExpired sets it.
   */
  override fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
      message_id: String,
      peer_device_id: String,
      expires_at: Long,
      expired_at: Long?
  ) -> T): Query<T> = SelectMessageExpiryQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Passes MessageExpiryMapper to produce Message_expiry.
   */
  override fun selectMessageExpiry(message_id: String): Query<Message_expiry> =
      selectMessageExpiry(message_id, MessageExpiryMapper)

  /**
   * Takes the cut-off time as expires_at and returns up to 100 rows due by then that are not yet
   * marked expired.
   */
  override fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
      message_id: String,
      peer_device_id: String,
      expires_at: Long,
      expired_at: Long?
  ) -> T): Query<T> = SelectDueMessagesQuery(expires_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Passes MessageExpiryRowMapper to produce Message_expiry rows.
   */
  override fun selectDueMessages(expires_at: Long): Query<Message_expiry> = selectDueMessages(expires_at, MessageExpiryRowMapper)

  /**
   * Reads the nine privacy_settings columns for one user; disappearing_messages_default is the
   * only nullable one.
   */
  override fun <T : Any> selectPrivacy(user_id: String, mapper: (
      user_id: String,
      last_seen_visibility: Long,
      read_receipts_enabled: Long,
      profile_photo_visibility: Long,
      about_visibility: Long,
      groups_visibility: Long,
      disappearing_messages_default: Long?,
      fingerprint_lock_enabled: Long,
      two_step_verification_enabled: Long
  ) -> T): Query<T> = SelectPrivacyQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * Builds Privacy_settings through its constructor reference.
   */
  override fun selectPrivacy(user_id: String): Query<Privacy_settings> = selectPrivacy(user_id, ::Privacy_settings)

  /**
   * Selects three users columns explicitly for every user, so the positions do not depend on the
   * rest of the users layout.
   */
  override fun <T : Any> backupUsers(mapper: (
      user_id: String,
      phone_number_hash: String,
      display_name: String
  ) -> T): Query<T> = Query(1912832022, backupUsers, driver, "SaatvaDatabase.sq", "backupUsers", "SELECT user_id, phone_number_hash, display_name FROM users") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * Passes BackupUsersMapper to produce BackupUsers.
   */
  override fun backupUsers(): Query<BackupUsers> = backupUsers(BackupUsersMapper)

  /**
   * Returns every message_expiry row with no filter or order, expired ones included.
   */
  override fun <T : Any> backupExpiry(mapper: (
      message_id: String,
      peer_device_id: String,
      expires_at: Long,
      expired_at: Long?
  ) -> T): Query<T> = Query(-1284879131, backupExpiry, driver, "SaatvaDatabase.sq", "backupExpiry",
      "SELECT * FROM message_expiry") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Passes BackupExpiryMapper to produce Message_expiry.
   */
  override fun backupExpiry(): Query<Message_expiry> = backupExpiry(BackupExpiryMapper)

  /**
   * Reads only the row with id 1; an empty result means no restore is under way. startRestore
   * creates that row, completeRestoreSql sets sql_complete, and finishRestore deletes it.
   */
  override fun <T : Any> restoreProgress(mapper: (
      id: Long,
      reference: String,
      sql_complete: Long
  ) -> T): Query<T> = Query(1038729611, restoreProgress, driver, "SaatvaDatabase.sq",
      "restoreProgress", "SELECT * FROM restore_progress WHERE id = 1") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  /**
   * Passes RestoreProgressRowMapper to produce Restore_progress.
   */
  override fun restoreProgress(): Query<Restore_progress> = restoreProgress(RestoreProgressRowMapper)

  /**
   * Returns at most 100 pending retention jobs ordered by kind, then reference. Callers see the
   * next batch only after completeRetention deletes finished rows. Example: with 130 jobs, the
   * first read returns 100; once those are completed, the next read returns the remaining 30.
   */
  override fun <T : Any> retentionJobs(mapper: (
    kind: String,
    reference: String
  ) -> T): Query<T> =
      Query(-590507196, retentionJobs, driver, "SaatvaDatabase.sq", "retentionJobs", "SELECT * FROM retention_jobs ORDER BY kind, reference LIMIT 100") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Passes RetentionJobsFactory to produce Retention_jobs.
   */
  override fun retentionJobs(): Query<Retention_jobs> = retentionJobs(RetentionJobsFactory)

  /**
   * EXISTS always yields one row holding 0 or 1; the mapper turns it into a Boolean by comparing
   * with 1L.
   */
  override fun selectBlock(blocker_user_id: String, blocked_user_id: String): Query<Boolean> =
      SelectBlockQuery(blocker_user_id, blocked_user_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Reads one protected key ref by the kind, context_id and sender_device_id triple: id at
   * position 0, then the three strings, then initialized.
   */
  override fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      initialized: Long
    ) -> T,
  ): Query<T> = SelectProtectedKeyRefQuery(kind, context_id, sender_device_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ): Query<Protected_key_refs> = selectProtectedKeyRef(kind, context_id, sender_device_id) {
      // Lambda parameters are positional, so the five values reach Protected_key_refs in cursor
      // order: id, kind, context_id, sender_device_id, initialized.
      key_ref_id, kind_, context_id_, sender_device_id_, created_at ->
    Protected_key_refs(
      key_ref_id,
      kind_,
      context_id_,
      sender_device_id_,
      created_at
    )
  }

  /**
   * Like selectBlock, the EXISTS result of 0 or 1 becomes a Boolean; true means a session_keys row
   * still exists for the pair.
   */
  override fun legacySessionKeyExists(conversation_id: String, sender_device_id: String):
      Query<Boolean> = LegacySessionKeyExistsQuery(conversation_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Returns true while group_sender_keys holds a row for the group and sender device.
   */
  override fun legacySenderKeyExists(group_id: String, sender_device_id: String): Query<Boolean> =
      LegacySenderKeyExistsQuery(group_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Reads a call's participants in position, user_id, device_id order; joined_at and left_at are
   * nullable.
   */
  override fun <T : Any> selectCallParticipants(call_id: String, mapper: (
      call_id: String,
      user_id: String,
      device_id: String,
      joined_at: Long?,
      left_at: Long?,
      role: Long,
      media_state: Long,
      position: Long
  ) -> T): Query<T> = SelectCallParticipantsQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Lambda parameters are positional, so the eight values reach Call_participants in cursor order:
   * call_id, user_id, device_id, joined_at, left_at, role, media_state, position.
   */
  override fun selectCallParticipants(call_id: String): Query<Call_participants> =
      selectCallParticipants(call_id) { call_id_, user_id, role, joined_at, left_at, media_muted,
      video_enabled, invite_state ->
    Call_participants(
      call_id_,
      user_id,
      role,
      joined_at,
      left_at,
      media_muted,
      video_enabled,
      invite_state
    )
  }

  /**
   * Returns the storage_key strings recorded for a call; the result is empty once deleteCall or
   * deleteCallReferenceStorage has run.
   */
  override fun selectCallReferenceStorage(call_id: String): Query<String> =
      SelectCallReferenceStorageQuery(call_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns the blob_ref strings for a backup, one element per backup_blob_refs row.
   */
  override fun selectBackupBlobRef(backup_id: String): Query<String> = SelectBackupBlobRefQuery(backup_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Inserts a new conversation with every column supplied. Unlike the INSERT OR REPLACE writes in
   * this class, a conflicting row is not overwritten.
   */
  override fun insertConversation(
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
  ) {
    // If SQLite rejects the row, driver.execute throws and the notifyQueries call below never
    // runs, so listeners are not told of a write that did not happen.
    driver.execute(-1761169108, """
        |INSERT INTO conversations (
        |    conversation_id, type, title, avatar_uri, created_at, updated_at,
        |    created_by, last_message_id, unread_count, pinned, archived, draft,
        |    settings_disappearing_timer_seconds, settings_mute_until,
        |    settings_notifications_enabled, settings_save_media_to_gallery
        |) VALUES (
        |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?
        |)
        """.trimMargin(), 16) {
          // Bind indices are one-based and follow the placeholder order in the column list;
          // nullable values such as title bind SQL NULL.
          bindString(1, conversation_id)
          bindLong(2, type)
          bindString(3, title)
          bindString(4, avatar_uri)
          bindLong(5, created_at)
          bindLong(6, updated_at)
          bindString(7, created_by)
          bindString(8, last_message_id)
          bindLong(9, unread_count)
          bindLong(10, pinned)
          bindLong(11, archived)
          bindString(12, draft)
          bindLong(13, settings_disappearing_timer_seconds)
          bindLong(14, settings_mute_until)
          bindLong(15, settings_notifications_enabled)
          bindLong(16, settings_save_media_to_gallery)
        }
    // Every live conversation query is refreshed after the write.
    notifyQueries(-1761169108, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  /**
   * conversation_id comes last because it fills the WHERE placeholder after the 15 SET values.
   * Every column is overwritten, so callers pass the full current row.
   */
  override fun updateConversation(
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
    conversation_id: String,
  ) {
    // Matching no conversation_id is not an error; zero rows change and the notification below
    // still fires.
    driver.execute(-1706717380, """
        |UPDATE conversations SET type = ?, title = ?, avatar_uri = ?,
        |    created_at = ?, updated_at = ?, created_by = ?,
        |    last_message_id = ?, unread_count = ?,
        |    pinned = ?, archived = ?, draft = ?,
        |    settings_disappearing_timer_seconds = ?,
        |    settings_mute_until = ?,
        |    settings_notifications_enabled = ?,
        |    settings_save_media_to_gallery = ?
        |WHERE conversation_id = ?
        """.trimMargin(), 16) {
          // The order of the 15 SET binds must follow the SET list exactly; swapping two bind
          // lines would write each value into the other's column.
          bindLong(1, type)
          bindString(2, title)
          bindString(3, avatar_uri)
          bindLong(4, created_at)
          bindLong(5, updated_at)
          bindString(6, created_by)
          bindString(7, last_message_id)
          bindLong(8, unread_count)
          bindLong(9, pinned)
          bindLong(10, archived)
          bindString(11, draft)
          bindLong(12, settings_disappearing_timer_seconds)
          bindLong(13, settings_mute_until)
          bindLong(14, settings_notifications_enabled)
          bindLong(15, settings_save_media_to_gallery)
          // Index 16 is the WHERE placeholder.
          bindString(16, conversation_id)
        }
    // The same four conversation lists as insertConversation, since an update can move a row into
    // or out of the pinned and archived filters.
    notifyQueries(-1706717380, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  // Each write runs its SQL statement and then notifies the queries that read the changed rows.
  public override fun deleteConversation(conversation_id: String): Unit {
    // Removes one conversation row.
    driver.execute(-1_991_927_522, """DELETE FROM conversations WHERE conversation_id = ?""", 1) {
          bindString(1, conversation_id)
        }
    // Besides the conversation lists, this names the message, media, session key, sender key, sync
    // state and participant lists, so their listeners re-run after a conversation is deleted.
    notifyQueries(-1_991_927_522) {
      // legacySessionKeyExists and legacySenderKeyExists are in this list, so key-existence checks
      // refresh after the delete.
      database.saatvaDatabaseQueries.legacySessionKeyExists +
          database.saatvaDatabaseQueries.legacySenderKeyExists +
          database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectSenderKey +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectSyncState +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectSessionKey +
          database.saatvaDatabaseQueries.selectConversationParticipants +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  /**
   * Writes only unread_count; the other columns keep their stored values.
   */
  public override fun updateConversationUnreadCount(unread_count: Long, conversation_id: String):
      Unit {
    // Matching no conversation_id changes no rows and does not throw.
    driver.execute(-449_749_564, """UPDATE conversations SET unread_count = ? WHERE conversation_id = ?""", 2) {
          bindLong(1, unread_count)
          bindString(2, conversation_id)
        }
    // All four conversation lists are named because unread_count is part of every conversation row
    // they map.
    notifyQueries(-449_749_564) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * Writes only draft; passing null clears it.
   */
  public override fun updateConversationDraft(draft: String?, conversation_id: String): Unit {
    // bindString with a null draft binds SQL NULL.
    driver.execute(2_016_550_853, """UPDATE conversations SET draft = ? WHERE conversation_id = ?""", 2) {
          bindString(1, draft)
          bindString(2, conversation_id)
        }
    // Refreshes the conversation lists that map the draft column.
    notifyQueries(2_016_550_853) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * Clears every draft in one statement without taking arguments.
   */
  public override fun clearConversationDrafts(): Unit {
    // The IS NOT NULL filter limits the update to rows that actually have a draft, and the 0
    // passed as the parameter count matches the statement's lack of placeholders.
    driver.execute(-1_421_822_670, """UPDATE conversations SET draft = NULL WHERE draft IS NOT NULL""", 0)
    notifyQueries(-1_421_822_670) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * Stores a full message row. If message_id already exists, the previous row is replaced by this
   * one.
   */
  public override fun insertMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ): Unit {
    // INSERT OR REPLACE writes the whole row, so every column is
    // overwritten, and any column omitted from the list would fall back to its default rather than
    // keep the old value.
    driver.execute(-1_581_767_234, """
    |INSERT OR REPLACE INTO messages (
    |    message_id, conversation_id, sender_device_id, sent_at, received_at,
    |    envelope, plaintext_cache_content, plaintext_cache_media_refs, plaintext_cache_encrypted_with,
    |    type, status, reply_to, edit_revision, disappearing_timer_seconds,
    |    deleted_at, deleted_scope, synced, reactions,
    |    metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints
    |) VALUES (
    |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
    |)
    """.trimMargin(), 22) {
          // The 22 binds follow the column list above one to one; insertMessage and updateMessage
          // share this order.
          bindString(1, message_id)
          bindString(2, conversation_id)
          bindString(3, sender_device_id)
          bindLong(4, sent_at)
          bindLong(5, received_at)
          bindBytes(6, envelope)
          bindString(7, plaintext_cache_content)
          bindString(8, plaintext_cache_media_refs)
          bindString(9, plaintext_cache_encrypted_with)
          bindLong(10, type)
          bindLong(11, status)
          bindString(12, reply_to)
          bindLong(13, edit_revision)
          bindLong(14, disappearing_timer_seconds)
          bindLong(15, deleted_at)
          bindLong(16, deleted_scope)
          bindLong(17, synced)
          bindString(18, reactions)
          bindString(19, metadata_mentions)
          bindString(20, metadata_links)
          bindString(21, metadata_hashtags)
          bindString(22, metadata_language_hints)
        }
    // Refreshes the conversation lists as well as the message lists.
    notifyQueries(-1_581_767_234) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Rewrites every column of an existing message in place and changes nothing when message_id is
   * absent, unlike insertMessage.
   */
  public override fun updateMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ): Unit {
    // Every column of the existing row is overwritten, so callers pass every field, not just the
    // changed ones. The numbered parameters keep the bind order of insertMessage; an UPDATE in
    // place keeps the row, so media_refs and search rows that point at it stay.
    driver.execute(1_728_757_166, """
    |UPDATE messages SET
    |    conversation_id = ?2, sender_device_id = ?3, sent_at = ?4,
    |    received_at = ?5, envelope = ?6, plaintext_cache_content = ?7,
    |    plaintext_cache_media_refs = ?8, plaintext_cache_encrypted_with = ?9, type = ?10,
    |    status = ?11, reply_to = ?12, edit_revision = ?13,
    |    disappearing_timer_seconds = ?14, deleted_at = ?15, deleted_scope = ?16,
    |    synced = ?17, reactions = ?18, metadata_mentions = ?19,
    |    metadata_links = ?20, metadata_hashtags = ?21, metadata_language_hints = ?22
    |WHERE message_id = ?1
    """.trimMargin(), 22) {
          // Binding order is identical to insertMessage, so a caller can pass the same argument
          // list to either method.
          bindString(1, message_id)
          bindString(2, conversation_id)
          bindString(3, sender_device_id)
          bindLong(4, sent_at)
          bindLong(5, received_at)
          bindBytes(6, envelope)
          bindString(7, plaintext_cache_content)
          bindString(8, plaintext_cache_media_refs)
          bindString(9, plaintext_cache_encrypted_with)
          bindLong(10, type)
          bindLong(11, status)
          bindString(12, reply_to)
          bindLong(13, edit_revision)
          bindLong(14, disappearing_timer_seconds)
          bindLong(15, deleted_at)
          bindLong(16, deleted_scope)
          bindLong(17, synced)
          bindString(18, reactions)
          bindString(19, metadata_mentions)
          bindString(20, metadata_links)
          bindString(21, metadata_hashtags)
          bindString(22, metadata_language_hints)
        }
    // Same eight lists as insertMessage, including the conversation lists.
    notifyQueries(1_728_757_166) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Marks a message as deleted with scope 0 while keeping the row and its content.
   */
  public override fun deleteMessageForMe(message_id: String): Unit {
    // deleted_at is taken from SQLite's clock in whole seconds multiplied by 1000, so it always
    // ends in 000 ms. The plaintext caches and metadata are left untouched, unlike
    // applyMessageTombstone.
    driver.execute(253_575_445, """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 0 WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    // Only the message lists are named; the conversation lists are not refreshed by this write.
    notifyQueries(253_575_445) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Same timestamping as deleteMessageForMe but records scope 1.
   */
  public override fun deleteMessageForEveryone(message_id: String): Unit {
    // Setting deleted_scope = 1 is the only difference from deleteMessageForMe's statement.
    driver.execute(1_214_546_728, """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 1 WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    notifyQueries(1_214_546_728) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Writes only the status column.
   */
  public override fun updateMessageStatus(status: Long, message_id: String): Unit {
    // The value is stored as given, with no check that status only moves forward.
    driver.execute(-101_187_776, """UPDATE messages SET status = ? WHERE message_id = ?""", 2) {
          bindLong(1, status)
          bindString(2, message_id)
        }
    notifyQueries(-101_187_776) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  // Write operations for messages, contacts, devices and calls. Each one asks the
  // owning database for the queries that must be refreshed after the write.
  public override fun updateMessageReactions(
    reactions: String,
    message_id: String,
  ) {
    // The reactions string replaces the stored one whole; callers merge existing reactions before
    // calling.
    driver.execute(1_529_303_388, """UPDATE messages SET reactions = ? WHERE message_id = ?""", 2)
        {
      bindString(1, reactions)
      bindString(2, message_id)
    }
    // Refreshes the four message lists.
    notifyQueries(1_529_303_388) {
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Sets synced = 1, which takes the message out of selectUnsyncedMessages' synced = 0 filter.
   */
  public override fun markMessageSynced(message_id: String) {
    // Repeating the call on an already synced message leaves it unchanged.
    driver.execute(-902_881_212, """UPDATE messages SET synced = 1 WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    notifyQueries(-902_881_212) {
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Stores a contact row, replacing any existing row with the same key.
   */
  public override fun insertContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) {
    // Named arguments make identifier, sql and parameters explicit; the binders lambda follows as
    // the trailing argument.
    driver.execute(
        identifier = -1_585_165_865,
        sql = """
            |INSERT OR REPLACE INTO contacts (
            |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
            |    avatar_uri, added_at, source, blocked, favorite
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 10,
    ) {
      // Ten binds in column-list order; contact_user_id, phone_hash and avatar_uri may bind NULL.
      bindString(1, contact_id)
      bindString(2, owner_user_id)
      bindString(3, contact_user_id)
      bindString(4, phone_hash)
      bindString(5, display_name)
      bindString(6, avatar_uri)
      bindLong(7, added_at)
      bindLong(8, source)
      bindLong(9, blocked)
      bindLong(10, favorite)
    }
    // Refreshes all five contact lists, including the block lookups.
    notifyQueries(-1_585_165_865) {
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

  /**
   * Runs the same INSERT OR REPLACE SQL as insertContact under its own identifier, so it acts as
   * an upsert: a contact_id not yet stored is inserted rather than skipped.
   */
  public override fun updateContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) {
    // The replaced row gets exactly these ten values; any column missing from the list takes the
    // table default.
    driver.execute(
        identifier = 1_725_358_535,
        sql = """
            |INSERT OR REPLACE INTO contacts (
            |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
            |    avatar_uri, added_at, source, blocked, favorite
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 10,
    ) {
      bindString(1, contact_id)
      bindString(2, owner_user_id)
      bindString(3, contact_user_id)
      bindString(4, phone_hash)
      bindString(5, display_name)
      bindString(6, avatar_uri)
      bindLong(7, added_at)
      bindLong(8, source)
      bindLong(9, blocked)
      bindLong(10, favorite)
    }
    // Same five contact lists as insertContact.
    notifyQueries(1_725_358_535) {
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

  /**
   * Deletes one contact by id; a missing id deletes nothing.
   */
  public override fun deleteContact(contact_id: String) {
    driver.execute(-1_278_430_555, """DELETE FROM contacts WHERE contact_id = ?""", 1) {
          bindString(1, contact_id)
        }
    notifyQueries(-1_278_430_555) {
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

  /**
   * Sets blocked on the owner's contacts that point at target; target may be null to reach
   * contacts with no linked user.
   */
  public override fun setAccountContactBlocked(
    blocked: Long,
    owner: String,
    target: String?,
  ) {
    // The SQL text depends on whether target is null, so no fixed statement identifier is passed,
    // and the statement is prepared without the driver's identifier-based cache.
    driver.execute(
        identifier = null,
        sql = """
            |UPDATE contacts SET blocked = ? WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ?
        """.trimMargin(),
        parameters = 3,
    ) {
      // Binding stays the same in both SQL forms; index 3 carries target or NULL.
      bindLong(1, blocked)
      bindString(2, owner)
      bindString(3, target)
    }
    // Refreshes the contact lists.
    notifyQueries(-338_769_593) {
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

  /**
   * Stores a full device row with all seven permission flags, replacing any row with the same
   * device_id.
   */
  public override fun insertDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) {
    // Seventeen placeholders match seventeen binds; adding a column means adding a placeholder, a
    // bind and raising parameters together.
    driver.execute(
        identifier = -585_701_953,
        sql = """
            |INSERT OR REPLACE INTO devices (
            |    device_id, user_id, platform, device_name, identity_key_public,
            |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
            |    status, permissions_send_messages, permissions_receive_calls,
            |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
            |    permissions_change_recovery, permissions_view_audit
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 17,
    ) {
      // Bind order follows the column list; updateDevice uses the same order.
      bindString(1, device_id)
      bindString(2, user_id)
      bindLong(3, platform)
      bindString(4, device_name)
      bindString(5, identity_key_public)
      bindString(6, signed_pre_key_public)
      bindString(7, pre_key_bundle)
      bindLong(8, linked_at)
      bindLong(9, last_active_at)
      bindLong(10, status)
      bindLong(11, permissions_send_messages)
      bindLong(12, permissions_receive_calls)
      bindLong(13, permissions_sync_history)
      bindLong(14, permissions_manage_contacts)
      bindLong(15, permissions_manage_devices)
      bindLong(16, permissions_change_recovery)
      bindLong(17, permissions_view_audit)
    }
    // Refreshes the three device lists.
    notifyQueries(-585_701_953) {
          database.saatvaDatabaseQueries.selectAllDevices +
          database.saatvaDatabaseQueries.selectActiveDevices +
          database.saatvaDatabaseQueries.selectDeviceById
    }
  }

  public override fun updateDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) {
    // All 17 values are written in the bind order of insertDevice. The row is updated in place,
    // so the rows that reference the device (participants, sync state, onboarding) stay.
    driver.execute(
        identifier = 2_014_941_135,
        sql = """
            |UPDATE devices SET
            |    user_id = ?2, platform = ?3, device_name = ?4,
            |    identity_key_public = ?5, signed_pre_key_public = ?6, pre_key_bundle = ?7,
            |    linked_at = ?8, last_active_at = ?9, status = ?10,
            |    permissions_send_messages = ?11, permissions_receive_calls = ?12, permissions_sync_history = ?13,
            |    permissions_manage_contacts = ?14, permissions_manage_devices = ?15, permissions_change_recovery = ?16,
            |    permissions_view_audit = ?17
            |WHERE device_id = ?1
            """.trimMargin(),
        parameters = 17,
    ) {
      // device_id fills ?1, used by the WHERE clause; the SET list starts at ?2.
      bindString(1, device_id)
      bindString(2, user_id)
      bindLong(3, platform)
      bindString(4, device_name)
      bindString(5, identity_key_public)
      bindString(6, signed_pre_key_public)
      bindString(7, pre_key_bundle)
      bindLong(8, linked_at)
      bindLong(9, last_active_at)
      bindLong(10, status)
      bindLong(11, permissions_send_messages)
      bindLong(12, permissions_receive_calls)
      bindLong(13, permissions_sync_history)
      bindLong(14, permissions_manage_contacts)
      bindLong(15, permissions_manage_devices)
      bindLong(16, permissions_change_recovery)
      bindLong(17, permissions_view_audit)
    }
    // Same three device lists as insertDevice.
    notifyQueries(2_014_941_135) {
          database.saatvaDatabaseQueries.selectAllDevices +
          database.saatvaDatabaseQueries.selectActiveDevices +
          database.saatvaDatabaseQueries.selectDeviceById
    }
  }

  /**
   * Removes one device row.
   */
  public override fun deleteDevice(device_id: String) {
    // A missing device_id deletes nothing and does not throw.
    driver.execute(-2_099_827_919, """DELETE FROM devices WHERE device_id = ?""", 1) {
          bindString(1, device_id)
        }
    // Also names selectSyncState, selectOnboarding and selectConversationParticipantDevices, since
    // those queries are keyed by device.
    notifyQueries(-2_099_827_919) {
          database.saatvaDatabaseQueries.selectAllDevices +
          database.saatvaDatabaseQueries.selectActiveDevices +
          database.saatvaDatabaseQueries.selectSyncState +
          database.saatvaDatabaseQueries.selectOnboarding +
          database.saatvaDatabaseQueries.selectConversationParticipantDevices +
          database.saatvaDatabaseQueries.selectDeviceById
    }
  }

  /**
   * Inserts a new call. The three metric fields bind as doubles and may be null.
   */
  public override fun insertCall(
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) {
    // A plain INSERT does not replace an existing row; if SQLite rejects the row, the exception
    // propagates before notification.
    driver.execute(
        identifier = -255_391_737,
        sql = """
            |INSERT INTO calls (
            |    call_id, type, initiator_device_id, started_at, connected_at, ended_at,
            |    end_reason, recording_ref_id, transcript_ref_id, summary_ref_id,
            |    metadata_ice_servers, metadata_sfu_endpoint, metadata_e2ee_key_fingerprint,
            |    metadata_avg_latency_ms, metadata_packet_loss_percent, metadata_jitter_ms
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 16,
    ) {
      // Binds follow the column list; indices 14-16 use bindDouble for the nullable metrics.
      bindString(1, call_id)
      bindLong(2, type)
      bindString(3, initiator_device_id)
      bindLong(4, started_at)
      bindLong(5, connected_at)
      bindLong(6, ended_at)
      bindLong(7, end_reason)
      bindString(8, recording_ref_id)
      bindString(9, transcript_ref_id)
      bindString(10, summary_ref_id)
      bindString(11, metadata_ice_servers)
      bindString(12, metadata_sfu_endpoint)
      bindString(13, metadata_e2ee_key_fingerprint)
      bindDouble(14, metadata_avg_latency_ms)
      bindDouble(15, metadata_packet_loss_percent)
      bindDouble(16, metadata_jitter_ms)
    }
    // Refreshes the three call lists.
    notifyQueries(-255_391_737) {
          database.saatvaDatabaseQueries.selectCallById +
          database.saatvaDatabaseQueries.selectRecentCalls +
          database.saatvaDatabaseQueries.selectAllCalls
    }
  }

  // Each write runs its SQL and then notifies the queries that depend on the changed tables.
  /**
   * @param recording_ref_id is nullable
   * @param transcript_ref_id is nullable
   * @param summary_ref_id is nullable
   * @param metadata_sfu_endpoint is nullable
   * @param metadata_e2ee_key_fingerprint is nullable
   * @param metadata_avg_latency_ms is nullable
   * @param metadata_packet_loss_percent is nullable
   * @param metadata_jitter_ms is nullable
   */
  override fun updateCall(
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
    call_id: String,
  ) {
    // call_id is the last bind, since it fills the WHERE placeholder after the 15 SET values.
    driver.execute(-1517488617, """
        |UPDATE calls SET type = ?, initiator_device_id = ?,
        |    started_at = ?, connected_at = ?, ended_at = ?,
        |    end_reason = ?, recording_ref_id = ?,
        |    transcript_ref_id = ?, summary_ref_id = ?,
        |    metadata_ice_servers = ?, metadata_sfu_endpoint = ?,
        |    metadata_e2ee_key_fingerprint = ?,
        |    metadata_avg_latency_ms = ?,
        |    metadata_packet_loss_percent = ?, metadata_jitter_ms = ?
        |WHERE call_id = ?
        """.trimMargin(), 16) {
          // Every column is rewritten, so callers pass the full current call, with nulls kept
          // where a value is still unknown.
          bindLong(1, type)
          bindString(2, initiator_device_id)
          bindLong(3, started_at)
          bindLong(4, connected_at)
          bindLong(5, ended_at)
          bindLong(6, end_reason)
          bindString(7, recording_ref_id)
          bindString(8, transcript_ref_id)
          bindString(9, summary_ref_id)
          bindString(10, metadata_ice_servers)
          bindString(11, metadata_sfu_endpoint)
          bindString(12, metadata_e2ee_key_fingerprint)
          bindDouble(13, metadata_avg_latency_ms)
          bindDouble(14, metadata_packet_loss_percent)
          bindDouble(15, metadata_jitter_ms)
          bindString(16, call_id)
        }
    // Same three call lists as insertCall.
    notifyQueries(-1517488617, {
      database.saatvaDatabaseQueries.selectCallById +
      database.saatvaDatabaseQueries.selectRecentCalls +
      database.saatvaDatabaseQueries.selectAllCalls
    })
  }

  /**
   * Deletes one call row by id.
   */
  override fun deleteCall(call_id: String) {
    driver.execute(543031801, "DELETE FROM calls WHERE call_id = ?", 1) {
          bindString(1, call_id)
        }
    // Also names selectCallReferenceStorage and selectCallParticipants, since both are keyed by
    // call_id.
    notifyQueries(543031801, {
      database.saatvaDatabaseQueries.selectCallById +
      database.saatvaDatabaseQueries.selectRecentCalls +
      database.saatvaDatabaseQueries.selectCallReferenceStorage +
      database.saatvaDatabaseQueries.selectAllCalls +
      database.saatvaDatabaseQueries.selectCallParticipants
    })
  }

  /**
   * @param message_id is nullable
   * @param thumbnail_uri is nullable
   * @param width is nullable
   * @param height is nullable
   * @param duration_ms is nullable
   */
  override fun insertMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) {
    // INSERT OR REPLACE, so calling it again for an existing media_id overwrites the whole row.
    driver.execute(682137435, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
          // sha256 binds as bytes here, unlike the text sha256 of profile_photos.
          bindString(1, media_id)
          bindString(2, conversation_id)
          bindString(3, message_id)
          bindLong(4, type)
          bindString(5, mime_type)
          bindLong(6, size_bytes)
          bindBytes(7, sha256)
          bindString(8, encrypted_blob_uri)
          bindString(9, thumbnail_uri)
          bindLong(10, width)
          bindLong(11, height)
          bindLong(12, duration_ms)
          bindLong(13, uploaded_at)
          bindLong(14, upload_status)
          bindString(15, encryption_key)
        }
    // Refreshes the three media lists.
    notifyQueries(682137435, {
      database.saatvaDatabaseQueries.selectMediaByConversation +
      database.saatvaDatabaseQueries.selectMediaById +
      database.saatvaDatabaseQueries.selectMediaByMessage
    })
  }

  /**
   * @param message_id is nullable
   * @param thumbnail_uri is nullable
   * @param width is nullable
   * @param height is nullable
   * @param duration_ms is nullable
   */
  override fun updateMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) {
    // Same SQL and bind order as insertMedia under a different identifier; a media_id not yet
    // stored is inserted.
    driver.execute(211839819, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
          bindString(1, media_id)
          bindString(2, conversation_id)
          bindString(3, message_id)
          bindLong(4, type)
          bindString(5, mime_type)
          bindLong(6, size_bytes)
          bindBytes(7, sha256)
          bindString(8, encrypted_blob_uri)
          bindString(9, thumbnail_uri)
          bindLong(10, width)
          bindLong(11, height)
          bindLong(12, duration_ms)
          bindLong(13, uploaded_at)
          bindLong(14, upload_status)
          bindString(15, encryption_key)
        }
    // Same three media lists as insertMedia.
    notifyQueries(211839819, {
      database.saatvaDatabaseQueries.selectMediaByConversation +
      database.saatvaDatabaseQueries.selectMediaById +
      database.saatvaDatabaseQueries.selectMediaByMessage
    })
  }

  /**
   * Removes one media reference by id.
   */
  override fun deleteMedia(media_id: String) {
    driver.execute(-336536663, "DELETE FROM media_refs WHERE media_id = ?", 1) {
          bindString(1, media_id)
        }
    // Refreshes the media lists.
    notifyQueries(-336536663, {
      database.saatvaDatabaseQueries.selectMediaByConversation +
      database.saatvaDatabaseQueries.selectMediaById +
      database.saatvaDatabaseQueries.selectMediaByMessage
    })
  }

  /**
   * Writes one profile photo row, replacing any existing row with the same key.
   */
  override fun upsertPhoto(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) {
    // Only the given row is written; the user's other photo rows keep their is_current values.
    driver.execute(203401459, """
        |INSERT OR REPLACE INTO profile_photos (
        |    user_id, photo_id, attachment_id, mime_type, size_bytes, sha256, uploaded_at, is_current
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(1, user_id)
          bindString(2, photo_id)
          bindString(3, attachment_id)
          bindString(4, mime_type)
          bindLong(5, size_bytes)
          bindString(6, sha256)
          bindLong(7, uploaded_at)
          bindLong(8, is_current)
        }
    // Refreshes all four photo lists, including the one that joins users.
    notifyQueries(203401459, {
      database.saatvaDatabaseQueries.selectPhotoById +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
      database.saatvaDatabaseQueries.selectPhotoByHash
    })
  }

  /**
   * Deletes one photo identified by both user_id and photo_id.
   */
  override fun removePhoto(user_id: String, photo_id: String) {
    driver.execute(494606014, "DELETE FROM profile_photos WHERE user_id = ? AND photo_id = ?", 2) {
          bindString(1, user_id)
          bindString(2, photo_id)
        }
    // Same four photo lists as upsertPhoto.
    notifyQueries(494606014, {
      database.saatvaDatabaseQueries.selectPhotoById +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
      database.saatvaDatabaseQueries.selectPhotoByHash
    })
  }

  /**
   * Stores or replaces the sync state for a device and conversation.
   */
  override fun upsertSyncState(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  ) {
    // The replaced row takes all six values; pending_operations and vector_clock are written as
    // given strings.
    driver.execute(-2131737353, """
        |INSERT OR REPLACE INTO sync_states (
        |    device_id, conversation_id, merkle_root, vector_clock, last_synced_at, pending_operations
        |) VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(1, device_id)
          bindString(2, conversation_id)
          bindBytes(3, merkle_root)
          bindString(4, vector_clock)
          bindLong(5, last_synced_at)
          bindString(6, pending_operations)
        }
    // Only selectSyncState reads sync_states, so only its list is named.
    notifyQueries(-2131737353, { database.saatvaDatabaseQueries.selectSyncState })
  }

  /**
   * Inserts one sync operation; acknowledged_by starts as whatever the caller passes.
   */
  override fun insertSyncOperation(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) {
    // A plain INSERT does not overwrite; a duplicate operation_id that the table rejects throws
    // before notification.
    driver.execute(121461123, """
        |INSERT INTO sync_operations (operation_id, type, target_id, payload, timestamp, acknowledged_by)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(1, operation_id)
          bindLong(2, type)
          bindString(3, target_id)
          bindBytes(4, payload)
          bindLong(5, timestamp)
          bindString(6, acknowledged_by)
        }
    // Refreshes the three sync-operation lists.
    notifyQueries(121461123, {
      database.saatvaDatabaseQueries.selectAllSyncOperations +
      database.saatvaDatabaseQueries.selectSyncOperationById +
      database.saatvaDatabaseQueries.selectPendingSyncOperations
    })
  }

  /**
   * Overwrites acknowledged_by rather than appending to it. selectPendingSyncOperations treats the
   * row as pending for any device whose id is not a substring of the new value.
   */
  override fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String) {
    // acknowledged_by is bound first and operation_id second, matching the placeholder order.
    driver.execute(156193568, "UPDATE sync_operations SET acknowledged_by = ? WHERE operation_id = ?", 2) {
          bindString(1, acknowledged_by)
          bindString(2, operation_id)
        }
    notifyQueries(156193568, {
      database.saatvaDatabaseQueries.selectAllSyncOperations +
      database.saatvaDatabaseQueries.selectSyncOperationById +
      database.saatvaDatabaseQueries.selectPendingSyncOperations
    })
  }

  /**
   * Adds a queue item. attempts and next_retry_at come from the caller; they are not computed
   * here.
   */
  override fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // A plain INSERT, in contrast with requeueOutboundQueueItem, which replaces an existing id.
    driver.execute(-1355266133, """
        |INSERT INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(1, id)
          bindBytes(2, payload)
          bindLong(3, attempts)
          bindLong(4, next_retry_at)
          bindLong(5, created_at)
        }
    // Refreshes the pending-items list.
    notifyQueries(-1355266133, { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems })
  }

  /**
   * Deletes the single earliest due item, the same row that would head
   * selectPendingOutboundQueueItems.
   */
  override fun dequeueOutboundQueueItem() {
    // When nothing is due, the subquery yields NULL and `id = NULL` matches no row, so nothing is
    // deleted. Example: items due at now-5s and now-2s leave only the now-2s item after one call.
    driver.execute(554662580, """
        |DELETE FROM outbound_queue WHERE id = (
        |    SELECT id FROM outbound_queue
        |    WHERE next_retry_at <= strftime('%s','now')*1000
        |    ORDER BY next_retry_at ASC LIMIT 1
        |)
        """.trimMargin(), 0)
    // Notifies pending-item listeners even when no row was deleted.
    notifyQueries(554662580, { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems })
  }

  /**
   * Writes an item back with new attempts and retry values, replacing a stored row with the same
   * id.
   */
  override fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // INSERT OR REPLACE keeps this call valid whether or not the item is still in the queue.
    driver.execute(-383431962, """
        |INSERT OR REPLACE INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(1, id)
          bindBytes(2, payload)
          bindLong(3, attempts)
          bindLong(4, next_retry_at)
          bindLong(5, created_at)
        }
    // Refreshes the pending-items list.
    notifyQueries(-383431962, { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems })
  }

  // Implements the SQL statements of the shared database. The write operations here cover
  // outbound queue items, identity, session and sender keys, master key, consent records,
  // legal documents and account settings.
  // Each write runs its statement and then reports which cached query results it affected.
  public override fun removeOutboundQueueItem(id: String) {
    // Deletes one queue item by id regardless of its retry time.
    driver.execute(52_232_512, """DELETE FROM outbound_queue WHERE id = ?""", 1) {
          bindString(1, id)
        }
    // Refreshes the pending-items list.
    notifyQueries(52_232_512) {
      database.saatvaDatabaseQueries.selectPendingOutboundQueueItems
    }
  }

  public override fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  ) {
    // Updates attempts and next_retry_at together, so the retry count and the next due time move
    // in one statement.
    driver.execute(-693_486_642,
            """UPDATE outbound_queue SET attempts = ?, next_retry_at = ? WHERE id = ?""", 3) {
          // attempts binds at 1, next_retry_at at 2 and id at 3, in placeholder order.
          bindLong(1, attempts)
          bindLong(2, next_retry_at)
          bindString(3, id)
        }
    // A later next_retry_at can drop the item from the pending result, so its list is refreshed.
    notifyQueries(-693_486_642) {
      database.saatvaDatabaseQueries.selectPendingOutboundQueueItems
    }
  }

  /**
   * Stores the key for a purpose, replacing an existing row with the same key.
   */
  public override fun insertIdentityKey(purpose: String, key_material: ByteArray) {
    driver.execute(-1_608_612_104,
            """INSERT OR REPLACE INTO identity_keys (purpose, key_material) VALUES (?, ?)""", 2) {
          bindString(1, purpose)
          bindBytes(2, key_material)
        }
    // Refreshes both identity_keys readers.
    notifyQueries(-1_608_612_104) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
      database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  /**
   * Writes the whole 15-column session record, replacing any row with the same key.
   */
  public override fun insertSessionKey(
    conversation_id: String,
    sender_device_id: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    message_number_send: Long,
    message_number_receive: Long,
    previous_counter: Long,
  ) {
    // The column list, the 15 placeholders and the binds below must stay aligned; selectSessionKey
    // reads the same columns by position.
    driver.execute(1_011_187_410,
            """
    |INSERT OR REPLACE INTO session_keys (
    |    conversation_id, sender_device_id, session_id, sender_device_id_key,
    |    recipient_device_id, root_key, chain_key_send, chain_key_receive,
    |    ratchet_key_pair_send_public, ratchet_key_pair_send_private,
    |    ratchet_key_pair_receive_public, ratchet_key_pair_receive_private,
    |    message_number_send, message_number_receive, previous_counter
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 15) {
          // Indices 1-5 are strings, 6-12 key byte arrays and 13-15 counters.
          bindString(1, conversation_id)
          bindString(2, sender_device_id)
          bindString(3, session_id)
          bindString(4, sender_device_id_key)
          bindString(5, recipient_device_id)
          bindBytes(6, root_key)
          bindBytes(7, chain_key_send)
          bindBytes(8, chain_key_receive)
          bindBytes(9, ratchet_key_pair_send_public)
          bindBytes(10, ratchet_key_pair_send_private)
          bindBytes(11, ratchet_key_pair_receive_public)
          bindBytes(12, ratchet_key_pair_receive_private)
          bindLong(13, message_number_send)
          bindLong(14, message_number_receive)
          bindLong(15, previous_counter)
        }
    // legacySessionKeyExists is named as well as selectSessionKey, so existence checks turn true
    // after the insert.
    notifyQueries(1_011_187_410) {
      database.saatvaDatabaseQueries.legacySessionKeyExists +
      database.saatvaDatabaseQueries.selectSessionKey
    }
  }

  /**
   * Writes one sender key record, replacing any row with the same key.
   */
  public override fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  ) {
    // Six placeholders bound in column order: two ids, key_id, then three byte arrays.
    driver.execute(1_812_297_697,
            """
    |INSERT OR REPLACE INTO group_sender_keys (
    |    group_id, sender_device_id, key_id, chain_key,
    |    signature_key_pair_public, signature_key_pair_private
    |) VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
          bindString(1, group_id)
          bindString(2, sender_device_id)
          bindLong(3, key_id)
          bindBytes(4, chain_key)
          bindBytes(5, signature_key_pair_public)
          bindBytes(6, signature_key_pair_private)
        }
    // Refreshes the sender-key readers, including legacySenderKeyExists.
    notifyQueries(1_812_297_697) {
      database.saatvaDatabaseQueries.legacySenderKeyExists +
      database.saatvaDatabaseQueries.selectSenderKey
    }
  }

  /**
   * Replaces key_material only on the row whose purpose is 'master'; if there is no such row,
   * nothing changes.
   */
  public override fun updateMasterKey(key_material: ByteArray) {
    driver.execute(834_615_428,
            """UPDATE identity_keys SET key_material = ? WHERE purpose = 'master'""", 1) {
          bindBytes(1, key_material)
        }
    // Refreshes both identity_keys readers.
    notifyQueries(834_615_428) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
      database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  /**
   * Writes a consent record with eight columns. Under INSERT OR REPLACE, the unlisted columns
   * (record_type, legal_document_key, legal_action, application_version) take the table defaults
   * in the new row rather than keeping earlier values.
   */
  public override fun upsertConsentRecord(
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
  ) {
    // revoked_at may bind NULL for an active grant.
    driver.execute(352_728_780,
            """
    |INSERT OR REPLACE INTO consent_records (
    |    consent_id, user_id, capability, mode, data_categories, granted_at, revoked_at, policy_version
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
          bindString(1, consent_id)
          bindString(2, user_id)
          bindString(3, capability)
          bindLong(4, mode)
          bindString(5, data_categories)
          bindLong(6, granted_at)
          bindLong(7, revoked_at)
          bindLong(8, policy_version)
        }
    // Refreshes the five consent lists.
    notifyQueries(352_728_780) {
      database.saatvaDatabaseQueries.selectConsentRecord +
      database.saatvaDatabaseQueries.selectConsentType +
      database.saatvaDatabaseQueries.selectLegalHistory +
      database.saatvaDatabaseQueries.selectAllConsentRecords +
      database.saatvaDatabaseQueries.selectSmartPreference
    }
  }

  /**
   * Revokes by capability for every CAPABILITY row, for all users and including already revoked
   * rows, and overwrites data_categories with the given string.
   */
  public override fun revokeConsentRecord(data_categories: String, capability: String) {
    // revoked_at uses SQLite's clock in seconds times 1000, the same convention as the message
    // deletes.
    driver.execute(1_249_109_717,
            """
    |UPDATE consent_records SET revoked_at = strftime('%s','now')*1000, data_categories = ? WHERE capability = ? AND record_type = 'CAPABILITY'
    """.trimMargin(), 2) {
          bindString(1, data_categories)
          bindString(2, capability)
        }
    // Same five consent lists as upsertConsentRecord.
    notifyQueries(1_249_109_717) {
      database.saatvaDatabaseQueries.selectConsentRecord +
      database.saatvaDatabaseQueries.selectConsentType +
      database.saatvaDatabaseQueries.selectLegalHistory +
      database.saatvaDatabaseQueries.selectAllConsentRecords +
      database.saatvaDatabaseQueries.selectSmartPreference
    }
  }

  /**
   * Adds a legal document version. If a row with the same key exists, OR IGNORE keeps the stored
   * row and drops these values without error.
   */
  public override fun insertLegalDocument(
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) {
    // Ten placeholders bound in the order of the column list.
    driver.execute(-696_479_893,
            """
    |INSERT OR IGNORE INTO legal_document_versions(document_key,document_id,revision,version,effective_on,public_url,locale,explicit_acceptance_required,acknowledgement_required,minimum_revision)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 10) {
          bindString(1, document_key)
          bindString(2, document_id)
          bindLong(3, revision)
          bindString(4, version)
          bindString(5, effective_on)
          bindString(6, public_url)
          bindString(7, locale)
          bindLong(8, explicit_acceptance_required)
          bindLong(9, acknowledgement_required)
          bindLong(10, minimum_revision)
        }
    // Also refreshes selectLegalHistory, which joins on legal_document_versions.
    notifyQueries(-696_479_893) {
      database.saatvaDatabaseQueries.selectLegalHistory +
      database.saatvaDatabaseQueries.selectLegalDocuments
    }
  }

  /**
   * Records a legal acceptance as a consent_records row with record_type 'LEGAL', so the
   * CAPABILITY-filtered selects do not return it.
   */
  public override fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) {
    // mode 0, data_categories '[]', policy_version 1 and record_type 'LEGAL' are written as
    // literals, leaving seven placeholders. OR IGNORE keeps an existing row with the same key.
    driver.execute(286_071_975,
            """
    |INSERT OR IGNORE INTO consent_records(consent_id,user_id,capability,mode,data_categories,granted_at,policy_version,record_type,legal_document_key,legal_action,application_version)
    |VALUES (?,?,?,0,'[]',?,1,'LEGAL',?,?,?)
    """.trimMargin(), 7) {
          // Binds follow the seven placeholders; the last three may be null.
          bindString(1, consent_id)
          bindString(2, user_id)
          bindString(3, capability)
          bindLong(4, granted_at)
          bindString(5, legal_document_key)
          bindString(6, legal_action)
          bindString(7, application_version)
        }
    // Same five consent lists as the other consent writes.
    notifyQueries(286_071_975) {
      database.saatvaDatabaseQueries.selectConsentRecord +
      database.saatvaDatabaseQueries.selectConsentType +
      database.saatvaDatabaseQueries.selectLegalHistory +
      database.saatvaDatabaseQueries.selectAllConsentRecords +
      database.saatvaDatabaseQueries.selectSmartPreference
    }
  }

  /**
   * Writes nine settings columns of one user; user_id comes last for the WHERE clause.
   */
  public override fun saveAccountSettings(
    language: Long,
    theme: String,
    notifications: Long,
    auto_download: Long,
    disappearing_timer: Long?,
    discovery: Long,
    call_notifications: Long,
    backup: Long,
    reduced_motion: Long,
    user_id: String,
  ) {
    // Only the named settings columns change; display_name and the identity columns are left as
    // stored.
    driver.execute(-1_371_817_757,
            """
    |UPDATE users SET settings_language = ?, settings_theme = ?,
    | settings_notifications_enabled = ?, settings_media_auto_download = ?,
    | settings_disappearing_timer_seconds = ?,
    | settings_contact_discovery_enabled = ?, settings_call_notifications_enabled = ?,
    | settings_backup_enabled = ?, settings_reduced_motion = ? WHERE user_id = ?
    """.trimMargin(), 10) {
          // Bind order follows the SET list; disappearing_timer may bind NULL.
          bindLong(1, language)
          bindString(2, theme)
          bindLong(3, notifications)
          bindLong(4, auto_download)
          bindLong(5, disappearing_timer)
          bindLong(6, discovery)
          bindLong(7, call_notifications)
          bindLong(8, backup)
          bindLong(9, reduced_motion)
          bindString(10, user_id)
        }
    // Refreshes the four user-reading lists, including the photo-details join.
    notifyQueries(-1_371_817_757) {
      database.saatvaDatabaseQueries.selectAccountSettings +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
      database.saatvaDatabaseQueries.selectParticipantUser +
      database.saatvaDatabaseQueries.backupUsers
    }
  }

  /**
   * Writes only settings_language for one user.
   */
  public override fun saveAccountLanguage(settings_language: Long, user_id: String) {
    driver.execute(-125_071_336,
            """UPDATE users SET settings_language = ? WHERE user_id = ?""", 2) {
          bindLong(1, settings_language)
          bindString(2, user_id)
        }
    // Same four user-reading lists as saveAccountSettings.
    notifyQueries(-125_071_336) {
      database.saatvaDatabaseQueries.selectAccountSettings +
      database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
      database.saatvaDatabaseQueries.selectParticipantUser +
      database.saatvaDatabaseQueries.backupUsers
    }
  }


  /**
   * Writes display_name, settings_language and updated_at together for one user.
   */
  public override fun saveBasicIdentity(
    display_name: String,
    settings_language: Long,
    updated_at: Long,
    user_id: String,
  ) {
    // updated_at is supplied by the caller, not taken from SQLite's clock.
    driver.execute(-964860097,
        """UPDATE users SET display_name = ?, settings_language = ?, updated_at = ? WHERE user_id = ?""",
        4) {
          bindString(1, display_name)
          bindLong(2, settings_language)
          bindLong(3, updated_at)
          bindString(4, user_id)
        }
    // Refreshes the user lists; selectCurrentPhotoByUserWithDetails shows display_name, so it is
    // among them.
    notifyQueries(-964860097) {
      database.saatvaDatabaseQueries.selectAccountSettings +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
          database.saatvaDatabaseQueries.selectParticipantUser +
          database.saatvaDatabaseQueries.backupUsers
    }
  }

  /**
   * Opens the onboarding record for a user and device.
   */
  public override fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  ) {
    // OR IGNORE keeps the first row, so calling again leaves the earlier otp_verified_at
    // unchanged.
    driver.execute(1339194061,
        """INSERT OR IGNORE INTO onboarding_progress(user_id,device_id,otp_verified_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, user_id)
          bindString(2, device_id)
          bindLong(3, otp_verified_at)
        }
    // Refreshes selectOnboarding.
    notifyQueries(1339194061) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  /**
   * Sets or clears the profile step time; passing null clears it.
   */
  public override fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // Matches on both user_id and device_id, so another device's progress is untouched.
    driver.execute(-1549769103, """UPDATE onboarding_progress SET profile_completed_at = ? WHERE user_id = ? AND device_id = ?""",
        3) {
          bindLong(1, profile_completed_at)
          bindString(2, user_id)
          bindString(3, device_id)
        }
    // Refreshes selectOnboarding.
    notifyQueries(-1549769103) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  /**
   * Records the setup choice and its completion time in one statement.
   */
  public override fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // Bind order is choice, time, user, device, matching the placeholders.
    driver.execute(796305733, """UPDATE onboarding_progress SET setup_choice = ?, setup_completed_at = ? WHERE user_id = ? AND device_id = ?""",
        4) {
          bindString(1, setup_choice)
          bindLong(2, setup_completed_at)
          bindString(3, user_id)
          bindString(4, device_id)
        }
    // Refreshes selectOnboarding.
    notifyQueries(796305733) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  /**
   * Sets completed_at only if it is still NULL.
   */
  public override fun completeOnboarding(
    completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // COALESCE keeps the first completion time. Example: a stored 500 stays 500 when 900 is
    // passed; a stored NULL becomes 900; passing null leaves a NULL in place.
    driver.execute(390847364, """UPDATE onboarding_progress SET completed_at = COALESCE(completed_at, ?) WHERE user_id = ? AND device_id = ?""",
        3) {
          bindLong(1, completed_at)
          bindString(2, user_id)
          bindString(3, device_id)
        }
    // Refreshes selectOnboarding.
    notifyQueries(390847364) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  /**
   * Revokes the user's active smart-features CAPABILITY records with the given time.
   */
  public override fun revokeSmartPreference(revoked_at: Long?, user_id: String) {
    // The `revoked_at IS NULL` filter leaves earlier revocations with their original times, so
    // calling twice does not move the first revocation time.
    driver.execute(287622862, """UPDATE consent_records SET revoked_at = ? WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL""",
        2) {
          bindLong(1, revoked_at)
          bindString(2, user_id)
        }
    // Refreshes the five consent lists; selectSmartPreference loses the row once revoked_at is
    // set.
    notifyQueries(287622862) {
      database.saatvaDatabaseQueries.selectConsentRecord +
          database.saatvaDatabaseQueries.selectConsentType +
          database.saatvaDatabaseQueries.selectLegalHistory +
          database.saatvaDatabaseQueries.selectAllConsentRecords +
          database.saatvaDatabaseQueries.selectSmartPreference
    }
  }

  /**
   * Adds backup metadata; a plain INSERT does not replace an existing row.
   */
  public override fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) {
    // Five placeholders bound in column order.
    driver.execute(-647217877, """
    |INSERT INTO backup_metadata (backup_id, created_at, device_id, size_bytes, version)
    |VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
          bindString(1, backup_id)
          bindLong(2, created_at)
          bindString(3, device_id)
          bindLong(4, size_bytes)
          bindLong(5, version)
        }
    // Refreshes both backup_metadata readers.
    notifyQueries(-647217877) {
      database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  /**
   * Deletes one backup's metadata row.
   */
  public override fun deleteBackup(backup_id: String) {
    driver.execute(2133623453, """DELETE FROM backup_metadata WHERE backup_id = ?""", 1) {
          bindString(1, backup_id)
        }
    // Also names selectBackupBlobRef, which is keyed by backup_id.
    notifyQueries(2133623453) {
      database.saatvaDatabaseQueries.selectBackupBlobRef +
          database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  /**
   * Adds one participant; a plain INSERT does not replace an existing row.
   */
  public override fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  ) {
    // invited_by may bind NULL; position is stored as given and sets the read order.
    driver.execute(-1606372761, """
    |INSERT INTO conversation_participants(conversation_id, user_id, role, joined_at, invited_by, position)
    |VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
          bindString(1, conversation_id)
          bindString(2, user_id)
          bindLong(3, role)
          bindLong(4, joined_at)
          bindString(5, invited_by)
          bindLong(6, position)
        }
    // Refreshes selectConversationParticipants.
    notifyQueries(-1606372761) {
      database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  /**
   * Adds one device of a participant.
   */
  public override fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long,
  ) {
    // Four placeholders bound in column order.
    driver.execute(1206195101, """INSERT INTO conversation_participant_devices(conversation_id, user_id, device_id, position) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(1, conversation_id)
          bindString(2, user_id)
          bindString(3, device_id)
          bindLong(4, position)
        }
    // Refreshes the participant-devices list.
    notifyQueries(1206195101) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  /**
   * Removes every participant of a conversation in one statement.
   */
  public override fun deleteConversationParticipants(conversation_id: String) {
    driver.execute(-1613879330, """DELETE FROM conversation_participants WHERE conversation_id = ?""",
        1) {
          bindString(1, conversation_id)
        }
    // Also refreshes the participant-devices list.
    notifyQueries(-1613879330) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices +
          database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  /**
   * Removes every participant device of a conversation.
   */
  public override fun deleteConversationParticipantDevices(conversation_id: String) {
    driver.execute(-54464536, """DELETE FROM conversation_participant_devices WHERE conversation_id = ?""",
        1) {
          bindString(1, conversation_id)
        }
    // Refreshes the participant-devices list.
    notifyQueries(-54464536) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  /**
   * Inserts a ref with only purpose given; id, generation and status come from table defaults.
   */
  public override fun insertIdentityRef(purpose: String) {
    driver.execute(-1608605396, """INSERT INTO protected_identity_refs(purpose) VALUES (?)""", 1) {
          bindString(1, purpose)
        }
    // Refreshes both protected_identity_refs readers.
    notifyQueries(-1608605396) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Sets the generation for a purpose and marks the ref 'LIVE' in the same statement.
   */
  public override fun advanceIdentityGeneration(generation: Long, purpose: String) {
    // The generation is written as given, without comparing against the stored value.
    driver.execute(-639876280, """UPDATE protected_identity_refs SET generation = ?, status = 'LIVE' WHERE purpose = ?""",
        2) {
          bindLong(1, generation)
          bindString(2, purpose)
        }
    // Refreshes both identity-ref lists.
    notifyQueries(-639876280) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Marks a ref 'WIPED' while keeping the row, so selectIdentityRef still returns it with that
   * status.
   */
  public override fun wipeIdentityRef(purpose: String) {
    driver.execute(1584282334, """UPDATE protected_identity_refs SET status = 'WIPED' WHERE purpose = ?""",
        1) {
          bindString(1, purpose)
        }
    // Refreshes both identity-ref lists.
    notifyQueries(1584282334) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Deletes the identity_keys row for a purpose.
   */
  public override fun deleteLegacyIdentity(purpose: String) {
    driver.execute(554758530, """DELETE FROM identity_keys WHERE purpose = ?""", 1) {
          bindString(1, purpose)
        }
    // Refreshes both identity_keys readers.
    notifyQueries(554758530) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
          database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  /**
   * Records when a message expires for a peer device.
   */
  public override fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
  ) {
    // OR IGNORE keeps an existing row, so a second call for the same key does not move expires_at;
    // shortenMessageExpiry is the way to change it.
    driver.execute(-1594469221, """INSERT OR IGNORE INTO message_expiry(message_id, peer_device_id, expires_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, message_id)
          bindString(2, peer_device_id)
          bindLong(3, expires_at)
        }
    // Refreshes the three expiry lists.
    notifyQueries(-1594469221) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  /**
   * Can only move expiry earlier.
   */
  public override fun shortenMessageExpiry(expires_at: Long?, message_id: String) {
    // MIN keeps the smaller time. Example: a stored 1000 with 800 passed becomes 800; with 1200
    // passed it stays 1000. This applies to every row of the message, for all peer devices.
    driver.execute(405090629, """UPDATE message_expiry SET expires_at = MIN(expires_at, ?) WHERE message_id = ?""",
        2) {
          bindLong(1, expires_at)
          bindString(2, message_id)
        }
    // Refreshes the three expiry lists.
    notifyQueries(405090629) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  // Each statement below notifies the cached queries that read the tables it changes.
  override fun markMessageExpired(expired_at: Long?, message_id: String) {
    // Sets expired_at on every expiry row of the message, which removes them from
    // selectDueMessages.
    driver.execute(-1786254181, """UPDATE message_expiry SET expired_at = ? WHERE message_id = ?""", 2) {
      // parameterIndex++ binds expired_at at 1 and message_id at 2, matching the placeholder
      // order.
      var parameterIndex = 1
      bindLong(parameterIndex++, expired_at)
      bindString(parameterIndex++, message_id)
    }
    // Refreshes the three expiry lists.
    notifyQueries(-1786254181) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  override fun clearReplyReferences(reply_to: String?) {
    // NULL never equals anything in SQL, so a null reply_to switches the comparison to IS.
    // Example: null clears reply_to on messages whose reply_to is already NULL.
    val reply_to_ = if (reply_to == null) "reply_to IS ?" else "reply_to = ?"
    // The SQL text varies, so no statement identifier is passed.
    driver.execute(null, """UPDATE messages SET reply_to = NULL WHERE $reply_to_""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, reply_to)
        }
    // Refreshes the four message lists.
    notifyQueries(1930818133) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String,
  ) {
    // Keeps the row and its envelope but clears the plaintext caches and reply_to, and resets
    // reactions to '{}' and the four metadata lists to '[]'. This goes further than
    // deleteMessageForMe, which only stamps deleted_at.
    driver.execute(-933841140, """
    |UPDATE messages SET deleted_at = ?, deleted_scope = ?,
    | plaintext_cache_content = NULL, plaintext_cache_media_refs = NULL, plaintext_cache_encrypted_with = NULL,
    | reply_to = NULL, reactions = '{}', metadata_mentions = '[]', metadata_links = '[]', metadata_hashtags = '[]', metadata_language_hints = '[]'
    |WHERE message_id = ?
    """.trimMargin(), 3) {
          // Three placeholders: deleted_at and deleted_scope from the caller, then message_id.
          var parameterIndex = 1
          bindLong(parameterIndex++, deleted_at)
          bindLong(parameterIndex++, deleted_scope)
          bindString(parameterIndex++, message_id)
        }
    // Refreshes the four message lists.
    notifyQueries(-933841140) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Removes the message row itself, unlike the tombstone writes, which keep it.
   */
  override fun eraseExpiredMessage(message_id: String) {
    driver.execute(-182800360, """DELETE FROM messages WHERE message_id = ?""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, message_id)
        }
    // Also names the three media lists.
    notifyQueries(-182800360) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun eraseExpiredMedia(message_id: String?) {
    // A null message_id switches to IS, so null deletes media rows that have no message_id.
    val message_id_ = if (message_id == null) "message_id IS ?" else "message_id = ?"
    // The SQL text varies, so no statement identifier is passed.
    driver.execute(null, """DELETE FROM media_refs WHERE $message_id_""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, message_id)
        }
    // Refreshes the three media lists.
    notifyQueries(-67243979) {
      database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  /**
   * Creates the restore row with id 1. A plain INSERT, so this row must be cleared by
   * finishRestore before another restore starts; if SQLite rejects the row, execute throws.
   */
  override fun startRestore(reference: String) {
    driver.execute(66460444, """INSERT INTO restore_progress(id,reference) VALUES (1, ?)""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, reference)
        }
    // Refreshes restoreProgress.
    notifyQueries(66460444) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun completeRestoreSql() {
    // Marks the SQL phase of the restore done; with no id 1 row it changes nothing.
    driver.execute(-1005099575, """UPDATE restore_progress SET sql_complete = 1 WHERE id = 1""", 0)
    // Refreshes restoreProgress.
    notifyQueries(-1005099575) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun finishRestore() {
    // Deletes the restore row, after which restoreProgress returns no rows.
    driver.execute(1453016363, """DELETE FROM restore_progress WHERE id = 1""", 0)
    // Refreshes restoreProgress.
    notifyQueries(1453016363) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun enqueueRetention(kind: String, reference: String) {
    // OR IGNORE keeps an existing row, so enqueuing the same job twice leaves one row.
    driver.execute(-1222682298, """INSERT OR IGNORE INTO retention_jobs(kind,reference) VALUES (?, ?)""", 2) {
          var parameterIndex = 1
          bindString(parameterIndex++, kind)
          bindString(parameterIndex++, reference)
        }
    // Refreshes retentionJobs.
    notifyQueries(-1222682298) {
      database.saatvaDatabaseQueries.retentionJobs
    }
  }

  override fun completeRetention(kind: String, reference: String) {
    // Deletes the job matching both kind and reference, letting the next retentionJobs batch move
    // past it.
    driver.execute(1948805269, """DELETE FROM retention_jobs WHERE kind = ? AND reference = ?""", 2) {
          var parameterIndex = 1
          bindString(parameterIndex++, kind)
          bindString(parameterIndex++, reference)
        }
    // Refreshes retentionJobs.
    notifyQueries(1948805269) {
      database.saatvaDatabaseQueries.retentionJobs
    }
  }

  override fun unlinkLastMessages() {
    // Clears last_message_id on every conversation; there is no WHERE clause.
    driver.execute(1913038597, """UPDATE conversations SET last_message_id = NULL""", 0)
    // Refreshes the four conversation lists.
    notifyQueries(1913038597) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  override fun wipeConversations() {
    // Deletes every conversation row.
    driver.execute(-1298175495, """DELETE FROM conversations""", 0)
    // Names the same 17 lists as deleteConversation.
    notifyQueries(-1298175495) {
      database.saatvaDatabaseQueries.legacySessionKeyExists +
          database.saatvaDatabaseQueries.legacySenderKeyExists +
          database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectSenderKey +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectSyncState +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectSessionKey +
          database.saatvaDatabaseQueries.selectConversationParticipants +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun wipeCommunities() {
    // No select in this class reads communities, and no notifyQueries call follows.
    driver.execute(-682772944, """DELETE FROM communities""", 0)
  }

  override fun wipeUsers() {
    // Deletes every user row.
    driver.execute(1523121329, """DELETE FROM users""", 0)
    // Names 25 lists covering photos, consent, devices, privacy, contacts, onboarding, calls,
    // blocks, participants and the user readers.
    notifyQueries(1523121329) {
      database.saatvaDatabaseQueries.selectPhotoById +
          database.saatvaDatabaseQueries.selectConsentRecord +
          database.saatvaDatabaseQueries.selectAllDevices +
          database.saatvaDatabaseQueries.selectConsentType +
          database.saatvaDatabaseQueries.selectPrivacy +
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.selectActiveDevices +
          database.saatvaDatabaseQueries.selectAccountSettings +
          database.saatvaDatabaseQueries.selectLegalHistory +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectOnboarding +
          database.saatvaDatabaseQueries.selectAllConsentRecords +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectDeviceById +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectSmartPreference +
          database.saatvaDatabaseQueries.selectContactById +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
          database.saatvaDatabaseQueries.selectCallParticipants +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
          database.saatvaDatabaseQueries.selectBlock +
          database.saatvaDatabaseQueries.selectPhotoByHash +
          database.saatvaDatabaseQueries.selectConversationParticipants +
          database.saatvaDatabaseQueries.selectParticipantUser +
          database.saatvaDatabaseQueries.backupUsers
    }
  }

  public override fun wipeExpiry() {
    // Deletes every message_expiry row.
    driver.execute(-481008726, """DELETE FROM message_expiry""", 0)
    // Refreshes the three expiry lists.
    notifyQueries(-481008726) { database.saatvaDatabaseQueries.backupExpiry +
        database.saatvaDatabaseQueries.selectMessageExpiry +
        database.saatvaDatabaseQueries.selectDueMessages }
  }

  public override fun wipeCalls() {
    // Deletes every call row.
    driver.execute(1505968254, """DELETE FROM calls""", 0)
    // Names the same five lists as deleteCall.
    notifyQueries(1505968254) { database.saatvaDatabaseQueries.selectCallById +
        database.saatvaDatabaseQueries.selectRecentCalls +
        database.saatvaDatabaseQueries.selectCallReferenceStorage +
        database.saatvaDatabaseQueries.selectAllCalls +
        database.saatvaDatabaseQueries.selectCallParticipants }
  }

  public override fun wipeContacts() {
    // Deletes every contact row.
    driver.execute(-1323760374, """DELETE FROM contacts""", 0)
    // Refreshes the five contact lists.
    notifyQueries(-1323760374) { database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectContactById }
  }

  public override fun wipeTranscripts() {
    // No select here reads transcript_refs, and no notification follows.
    driver.execute(-1880224922, """DELETE FROM transcript_refs""", 0)
  }

  public override fun wipeSummaries() {
    // No select here reads summary_refs, and no notification follows.
    driver.execute(-456910611, """DELETE FROM summary_refs""", 0)
  }

  public override fun wipeBackups() {
    // Deletes every backup_metadata row.
    driver.execute(-1064326310, """DELETE FROM backup_metadata""", 0)
    // Same three lists as deleteBackup.
    notifyQueries(-1064326310) { database.saatvaDatabaseQueries.selectBackupBlobRef +
        database.saatvaDatabaseQueries.selectAllBackups +
        database.saatvaDatabaseQueries.selectBackup }
  }

  public override fun wipeConsents() {
    // Deletes every consent record, LEGAL and CAPABILITY alike.
    driver.execute(-1324554160, """DELETE FROM consent_records""", 0)
    // Refreshes the five consent lists.
    notifyQueries(-1324554160) { database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference }
  }

  public override fun wipeOnboarding() {
    // Deletes all onboarding progress and refreshes selectOnboarding.
    driver.execute(-942175982, """DELETE FROM onboarding_progress""", 0)
    notifyQueries(-942175982) { database.saatvaDatabaseQueries.selectOnboarding }
  }

  public override fun wipeSync() {
    // Deletes every sync operation; sync_states is left alone.
    driver.execute(-366562606, """DELETE FROM sync_operations""", 0)
    // Refreshes the three sync-operation lists.
    notifyQueries(-366562606) { database.saatvaDatabaseQueries.selectAllSyncOperations +
        database.saatvaDatabaseQueries.selectSyncOperationById +
        database.saatvaDatabaseQueries.selectPendingSyncOperations }
  }

  public override fun wipeQueue() {
    // Empties the outbound queue and refreshes the pending list.
    driver.execute(1519486906, """DELETE FROM outbound_queue""", 0)
    notifyQueries(1519486906) { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems }
  }

  public override fun wipeReminders() {
    // No select here reads reminders, and no notification follows.
    driver.execute(-867549078, """DELETE FROM reminders""", 0)
  }

  public override fun retireKeyReferences() {
    // Sets initialized = 1 on every protected_key_refs row; there is no WHERE clause.
    driver.execute(-1034830692, """UPDATE protected_key_refs SET initialized = 1""", 0)
    // Refreshes selectProtectedKeyRef.
    notifyQueries(-1034830692) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  /**
   * Inserts a minimal user row from backup data.
   */
  public override fun restoreUser(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) {
    // created_at and updated_at are written as 0. OR IGNORE keeps an existing user untouched.
    driver.execute(1132349993, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at) VALUES (?, ?, ?, 0, 0)""",
        3) {
          // Three binds fill the three placeholders; the other columns come from literals or
          // defaults.
          bindString(1, user_id)
          bindString(2, phone_number_hash)
          bindString(3, display_name)
        }
    // Refreshes the four user-reading lists.
    notifyQueries(1132349993) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * Creates a user row once, storing mobile_lookup in phone_number_hash.
   */
  public override fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  ) {
    // OR IGNORE leaves an existing user unchanged, so repeating the call does not reset its
    // timestamps or language.
    driver.execute(-2137957376, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at,settings_language) VALUES (?,?,'',?,?,?)""",
        5) {
          // Five binds: user_id, mobile_lookup, the two timestamps, then language; display_name is
          // a literal in the SQL.
          bindString(1, user_id)
          bindString(2, mobile_lookup)
          bindLong(3, created_at)
          bindLong(4, updated_at)
          bindLong(5, language)
        }
    // Refreshes the four user-reading lists.
    notifyQueries(-2137957376) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * Replaces the stored phone_number_hash with mobile_lookup and sets updated_at.
   */
  public override fun updateVerifiedMobileLookup(
    mobile_lookup: String,
    updated_at: Long,
    user_id: String,
  ) {
    // user_id binds last for the WHERE clause.
    driver.execute(161879389, """UPDATE users SET phone_number_hash=?,updated_at=? WHERE user_id=?""",
        3) {
      bindString(1, mobile_lookup)
      bindLong(2, updated_at)
      bindString(3, user_id)
    }
    // Refreshes the four user-reading lists.
    notifyQueries(161879389) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * Creates a device row once, with five permission flags fixed in the SQL and two supplied.
   */
  public override fun provisionVerifiedDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
  ) {
    // send_messages, receive_calls and manage_contacts are written as 1, change_recovery and
    // view_audit as 0; only sync_history and manage_devices are placeholders, giving 12 binds. OR
    // IGNORE keeps an existing device as is.
    driver.execute(-1366145501, """
        |INSERT OR IGNORE INTO devices(device_id,user_id,platform,device_name,identity_key_public,signed_pre_key_public,pre_key_bundle,linked_at,last_active_at,status,
        |permissions_send_messages,permissions_receive_calls,permissions_sync_history,permissions_manage_contacts,permissions_manage_devices,permissions_change_recovery,permissions_view_audit)
        |VALUES (?,?,?,?,?,?,?,?,?,?,1,1,?,1,?,0,0)
        """.trimMargin(), 12) {
          // Binds 11 and 12 fill the permissions_sync_history and permissions_manage_devices
          // placeholders.
          bindString(1, device_id)
          bindString(2, user_id)
          bindLong(3, platform)
          bindString(4, device_name)
          bindString(5, identity_key_public)
          bindString(6, signed_pre_key_public)
          bindString(7, pre_key_bundle)
          bindLong(8, linked_at)
          bindLong(9, last_active_at)
          bindLong(10, status)
          bindLong(11, sync_history)
          bindLong(12, manage_devices)
        }
    // Refreshes the three device lists.
    notifyQueries(-1366145501) { database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectDeviceById }
  }

  /**
   * Updates the name, activity, status and two permission flags of a device owned by the given
   * user.
   */
  public override fun updateAuthenticatedDevicePermissions(
    device_name: String,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
    device_id: String,
    user_id: String,
  ) {
    // The WHERE clause needs both device_id and user_id, so a device registered under another user
    // changes nothing.
    driver.execute(-1319325096, """
        |UPDATE devices SET device_name=?,last_active_at=?,status=?,
        |permissions_sync_history=?,permissions_manage_devices=? WHERE device_id=? AND user_id=?
        """.trimMargin(), 7) {
          // Seven binds in placeholder order, with the two key columns last.
          bindString(1, device_name)
          bindLong(2, last_active_at)
          bindLong(3, status)
          bindLong(4, sync_history)
          bindLong(5, manage_devices)
          bindString(6, device_id)
          bindString(7, user_id)
        }
    // Refreshes the three device lists.
    notifyQueries(-1319325096) { database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectDeviceById }
  }

  /**
   * Creates privacy settings once with two values supplied.
   */
  public override fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  ) {
    // profile_photo_visibility, about_visibility and groups_visibility are written as 2. OR IGNORE
    // keeps existing settings untouched.
    driver.execute(-1121803063, """
        |INSERT OR IGNORE INTO privacy_settings(user_id,last_seen_visibility,read_receipts_enabled,profile_photo_visibility,about_visibility,groups_visibility)
        |VALUES (?, ?, ?, 2, 2, 2)
        """.trimMargin(), 3) {
          bindString(1, user_id)
          bindLong(2, last_seen_visibility)
          bindLong(3, read_receipts_enabled)
        }
    // Refreshes selectPrivacy.
    notifyQueries(-1121803063) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  public override fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  ) {
    // Changes only last_seen_visibility and read_receipts_enabled; a user with no row is not
    // affected.
    driver.execute(459333935, """UPDATE privacy_settings SET last_seen_visibility = ?, read_receipts_enabled = ? WHERE user_id = ?""",
        3) {
          bindLong(1, last_seen_visibility)
          bindLong(2, read_receipts_enabled)
          bindString(3, user_id)
        }
    // Refreshes selectPrivacy.
    notifyQueries(459333935) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  public override fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  ) {
    // OR IGNORE keeps the first block row, so blocked_at is not moved by repeated calls.
    driver.execute(-1833262578, """INSERT OR IGNORE INTO blocked_users(blocker_user_id,blocked_user_id,blocked_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
          bindLong(3, blocked_at)
        }
    // Refreshes selectBlock.
    notifyQueries(-1833262578) { database.saatvaDatabaseQueries.selectBlock }
  }

  override fun removeBlock(blocker_user_id: String, blocked_user_id: String) {
    // Deletes the block for the exact blocker and blocked pair.
    driver.execute(481795353, """DELETE FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?""", 2) {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
        }
    // Refreshes selectBlock.
    notifyQueries(481795353) { database.saatvaDatabaseQueries.selectBlock }
  }

  override fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  ) {
    // Inserts a report row; no select here reads reported_users, and no notification follows.
    driver.execute(-544921645, """INSERT INTO reported_users(reporter_user_id,reported_user_id,reason,reported_at) VALUES (?, ?, ?, ?)""", 4) {
          bindString(1, reporter_user_id)
          bindString(2, reported_user_id)
          bindString(3, reason)
          bindLong(4, reported_at)
        }
  }

  override fun ensureProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ) {
    // Creates the ref for the triple if absent; OR IGNORE keeps an existing one with its id and
    // initialized flag.
    driver.execute(1764702612, """INSERT OR IGNORE INTO protected_key_refs(kind, context_id, sender_device_id) VALUES (?, ?, ?)""", 3) {
          bindString(1, kind)
          bindString(2, context_id)
          bindString(3, sender_device_id)
        }
    // Refreshes selectProtectedKeyRef.
    notifyQueries(1764702612) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  override fun markProtectedKeyRefInitialized(id: Long) {
    // Sets initialized = 1 for one ref by id.
    driver.execute(-812455313, """UPDATE protected_key_refs SET initialized = 1 WHERE id = ?""", 1) {
          bindLong(1, id)
        }
    // Refreshes selectProtectedKeyRef.
    notifyQueries(-812455313) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  override fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String) {
    // Deletes the session key for the conversation and sender device pair.
    driver.execute(-468126803, """DELETE FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""", 2) {
          bindString(1, conversation_id)
          bindString(2, sender_device_id)
        }
    // legacySessionKeyExists is named, so it reports false afterwards.
    notifyQueries(-468126803) { database.saatvaDatabaseQueries.legacySessionKeyExists +
            database.saatvaDatabaseQueries.selectSessionKey }
  }

  override fun deleteLegacySenderKey(group_id: String, sender_device_id: String) {
    // Deletes the sender key for the group and sender device pair.
    driver.execute(-36537434, """DELETE FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""", 2) {
          bindString(1, group_id)
          bindString(2, sender_device_id)
        }
    // Refreshes the sender-key readers.
    notifyQueries(-36537434) { database.saatvaDatabaseQueries.legacySenderKeyExists +
            database.saatvaDatabaseQueries.selectSenderKey }
  }

  override fun insertCallParticipant(
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) {
    // Adds one call participant; joined_at and left_at may be null. A plain INSERT does not
    // replace an existing row.
    driver.execute(-251194196, """
        |INSERT INTO call_participants(call_id, user_id, device_id, joined_at, left_at, role, media_state, position)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // Eight binds in column order.
          bindString(1, call_id)
          bindString(2, user_id)
          bindString(3, device_id)
          bindLong(4, joined_at)
          bindLong(5, left_at)
          bindLong(6, role)
          bindLong(7, media_state)
          bindLong(8, position)
        }
    // Refreshes selectCallParticipants.
    notifyQueries(-251194196) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  override fun deleteCallParticipants(call_id: String) {
    // Removes every participant of a call.
    driver.execute(-1751048135, """DELETE FROM call_participants WHERE call_id = ?""", 1) {
          bindString(1, call_id)
        }
    // Refreshes selectCallParticipants.
    notifyQueries(-1751048135) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  override fun insertCallReferenceStorage(call_id: String, storage_key: String) {
    // Adds a storage key row for a call.
    driver.execute(986791639, """INSERT INTO call_reference_storage(call_id, storage_key) VALUES (?, ?)""", 2) {
          bindString(1, call_id)
          bindString(2, storage_key)
        }
    // Refreshes selectCallReferenceStorage.
    notifyQueries(986791639) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  override fun deleteCallReferenceStorage(call_id: String) {
    // Deletes every storage key row of the call.
    driver.execute(-135654199, """DELETE FROM call_reference_storage WHERE call_id = ?""", 1) {
          bindString(1, call_id)
        }
    // Refreshes selectCallReferenceStorage.
    notifyQueries(-135654199) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  override fun insertBackupBlobRef(backup_id: String, blob_ref: String) {
    // Adds one blob reference for a backup.
    driver.execute(1904759819, """INSERT INTO backup_blob_refs(backup_id, blob_ref) VALUES (?, ?)""", 2) {
          bindString(1, backup_id)
          bindString(2, blob_ref)
        }
    // Refreshes selectBackupBlobRef.
    notifyQueries(1904759819) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  override fun deleteBackupBlobRef(backup_id: String) {
    // Deletes every blob reference of the backup.
    driver.execute(-953783719, """DELETE FROM backup_blob_refs WHERE backup_id = ?""", 1) {
          bindString(1, backup_id)
        }
    // Refreshes selectBackupBlobRef.
    notifyQueries(-953783719) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  override fun secureLegacyDeletion() {
    // Turns on SQLite's secure_delete for the connection running it, so content freed by later
    // deletes there is overwritten; it changes no rows, so nothing is notified.
    driver.execute(1255744862, """PRAGMA secure_delete = 1""", 0)
  }

  /**
   * Backs selectConversationById. The id is kept as a property so each execute binds it again, and
   * the selectConversationById list passed to Query is where listeners register.
   */
  internal inner class SelectConversationByIdQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationById, mapper) {
    /**
     * execute runs on every read, so results reflect the table at that moment; the identifier lets
     * the driver reuse the prepared statement.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1521588065, """SELECT * FROM conversations WHERE conversation_id = ?""", 1) {
          bindString(1, conversation_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationById"
  }

  /**
   * Backs selectMessagesByConversation; the stored conversation_id is rebound on each execute.
   */
  internal inner class SelectMessagesByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessagesByConversation, mapper) {
    /**
     * Newest messages come first by sent_at; rows sharing a sent_at value have no tie-break.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1417277010, """SELECT * FROM messages WHERE conversation_id = ? ORDER BY sent_at DESC""", 1) {
          bindString(1, conversation_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessagesByConversation"
  }

  /**
   * Backs selectMessageById; the id is the only bound value.
   */
  internal inner class SelectMessageByIdQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageById, mapper) {
    /**
     * Returns every column, read by position by the message mappers.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-477660019, """SELECT * FROM messages WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

  /**
   * Backs searchMessages with a conversation filter and a text fragment.
   */
  internal inner class SearchMessagesQuery<out T : Any>(
    public val conversation_id: String,
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchMessages, mapper) {
    /**
     * The join lets the match run on messages_fts.content while returning the full messages rows.
     * LIKE with '%' on both sides is a substring test that SQLite treats case-insensitively for
     * ASCII; a '%' or '_' in the query acts as a wildcard. Example: query "lo" matches "Hello".
     */
    override fun execute(): SqlCursor = driver.executeQuery(-956836252, """
    |SELECT m.* FROM messages m
    |JOIN messages_fts fts ON m.message_id = fts.message_id
    |WHERE fts.conversation_id = ? AND fts.content LIKE '%' || ? || '%'
    |ORDER BY m.sent_at DESC
    """.trimMargin(), 2) {
          // conversation_id binds 1 and the fragment binds 2, in placeholder order.
          bindString(1, conversation_id)
          bindString(2, query)
        }

    override fun toString(): String = "SaatvaDatabase.sq:searchMessages"
  }

  /**
   * Backs selectContactById.
   */
  internal inner class SelectContactByIdQuery<out T : Any>(
    public val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    /**
     * A missing id returns an empty cursor.
     */
    override fun execute(): SqlCursor = driver.executeQuery(436333606, """SELECT * FROM contacts WHERE contact_id = ?""", 1) {
          bindString(1, contact_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
  }

  /**
   * Backs searchContacts; the single query string feeds two placeholders.
   */
  internal inner class SearchContactsQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchContacts, mapper) {
    /**
     * A contact matches on either display_name or phone_hash. A NULL phone_hash makes its LIKE
     * NULL, so such a contact can still match through display_name.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1062193813, """SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'""", 2) {
          // The same value binds to both placeholders because the SQL names it twice.
          bindString(1, query)
          bindString(2, query)
        }

    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  /**
   * Backs selectAccountContactBlock; target may be null.
   */
  internal inner class SelectAccountContactBlockQuery<out T : Any>(
    public val owner: String,
    public val target: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountContactBlock, mapper) {
    /**
     * EXISTS always yields one 0-or-1 row. A null target switches = to IS so NULL contact_user_id
     * rows can match; the varying text is why the identifier is null.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT EXISTS(SELECT 1 FROM contacts WHERE owner_user_id = ? AND contact_user_id ${ if (target ==
          null)
        "IS" else "=" } ? AND blocked = 1)""", 2) {
          // owner binds 1 and target binds 2, or NULL when target is null.
          bindString(1, owner)
          bindString(2, target)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountContactBlock"
  }

  /**
   * Backs selectDeviceById.
   */
  internal inner class SelectDeviceByIdQuery<out T : Any>(
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    /**
     * Returns the full devices row; a missing id gives an empty cursor.
     */
    override fun execute(): SqlCursor = driver.executeQuery(239237300, """SELECT * FROM devices WHERE device_id = ?""", 1) {
          bindString(1, device_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }

  /**
   * Wraps the 22-argument mapper in MessagesByConversationCursorMapper to obtain the (SqlCursor)
   * -> T function the query class takes.
   */
  override fun <T : Any> selectMessagesByConversation(conversation_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T): Query<T> = SelectMessagesByConversationQuery(conversation_id, MessagesByConversationCursorMapper(mapper))

  /**
   * Passes MessagesCreator, giving Messages rows.
   */
  override fun selectMessagesByConversation(conversation_id: String): Query<Messages> = selectMessagesByConversation(conversation_id, MessagesCreator)

  /**
   * Wraps the mapper in MessageByIdCursorMapper for the single-message query.
   */
  override fun <T : Any> selectMessageById(message_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T): Query<T> = SelectMessageByIdQuery(message_id, MessageByIdCursorMapper(mapper))

  /**
   * Passes MessageByIdRowMapper, giving Messages.
   */
  override fun selectMessageById(message_id: String): Query<Messages> = selectMessageById(message_id, MessageByIdRowMapper)

  /**
   * query is backquoted in the parameter list; it is passed to SearchMessagesQuery after
   * conversation_id.
   */
  override fun <T : Any> searchMessages(conversation_id: String, `query`: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T): Query<T> = SearchMessagesQuery(conversation_id, `query`, SearchMessagesCursorMapper(mapper))

  /**
   * Passes MessagesCreator for the search results.
   */
  override fun searchMessages(conversation_id: String, query: String): Query<Messages> = searchMessages(conversation_id, query, MessagesCreator)

  /**
   * Returns the messages with synced = 0, oldest sent_at first, reusing
   * MessagesByConversationCursorMapper since the column layout is the same SELECT *.
   */
  override fun <T : Any> selectUnsyncedMessages(mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T): Query<T> = Query(-411451885, selectUnsyncedMessages, driver, "SaatvaDatabase.sq", "selectUnsyncedMessages",
      "SELECT * FROM messages WHERE synced = 0 ORDER BY sent_at", MessagesByConversationCursorMapper(mapper))

  /**
   * Passes MessagesCreator, giving Messages.
   */
  override fun selectUnsyncedMessages(): Query<Messages> = selectUnsyncedMessages(MessagesCreator)

  /**
   * Orders contacts by display_name ignoring ASCII case, so "bob" sorts next to "Bob".
   * contact_user_id, phone_hash and avatar_uri are nullable.
   */
  override fun <T : Any> selectAllContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ) -> T): Query<T> = Query(1081768259, selectAllContacts, driver, "SaatvaDatabase.sq", "selectAllContacts",
      "SELECT * FROM contacts ORDER BY display_name COLLATE NOCASE") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Passes ContactsFactory, giving Contacts.
   */
  override fun selectAllContacts(): Query<Contacts> = selectAllContacts(ContactsFactory)

  /**
   * The mapper reads the same ten positions as selectAllContacts.
   */
  override fun <T : Any> selectContactById(contact_id: String, mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ) -> T): Query<T> = SelectContactByIdQuery(contact_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Passes ContactByIdMapper, giving Contacts.
   */
  override fun selectContactById(contact_id: String): Query<Contacts> = selectContactById(contact_id, ContactByIdMapper)

  /**
   * Wraps the mapper in SearchContactsCursorMapper for SearchContactsQuery.
   */
  override fun <T : Any> searchContacts(query: String, mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ) -> T): Query<T> = SearchContactsQuery(query, SearchContactsCursorMapper(mapper))

  /**
   * Passes ContactsFactory, as selectAllContacts does.
   */
  override fun searchContacts(query: String): Query<Contacts> = searchContacts(query, ContactsFactory)

  /**
   * Lists contacts with blocked = 1, in the same case-insensitive name order.
   */
  override fun <T : Any> selectBlockedContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ) -> T): Query<T> = Query(2093614096, selectBlockedContacts, driver, "SaatvaDatabase.sq", "selectBlockedContacts",
      "SELECT * FROM contacts WHERE blocked = 1 ORDER BY display_name COLLATE NOCASE") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Passes ContactsFactory for the blocked list.
   */
  override fun selectBlockedContacts(): Query<Contacts> = selectBlockedContacts(ContactsFactory)

  /**
   * Passes AccountContactBlockMapper for the Boolean result of the EXISTS query.
   */
  override fun selectAccountContactBlock(owner: String, target: String?): Query<Boolean> =
      SelectAccountContactBlockQuery(owner, target, AccountContactBlockMapper)

  /**
   * Orders devices by linked_at, with the mapper wrapped in SelectAllDevicesCursorMapper.
   */
  override fun <T : Any> selectAllDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long
  ) -> T): Query<T> = Query(-1900545903, selectAllDevices, driver, "SaatvaDatabase.sq", "selectAllDevices",
      "SELECT * FROM devices ORDER BY linked_at", SelectAllDevicesCursorMapper(mapper))

  /**
   * Passes SelectAllDevicesRowFactory, giving Devices.
   */
  override fun selectAllDevices(): Query<Devices> = selectAllDevices(SelectAllDevicesRowFactory)

  /**
   * Wraps the 17-argument mapper in DeviceByIdCursorMapper.
   */
  override fun <T : Any> selectDeviceById(device_id: String, mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long
  ) -> T): Query<T> = SelectDeviceByIdQuery(device_id, DeviceByIdCursorMapper(mapper))

  /**
   * Passes DeviceByIdMapper, giving Devices.
   */
  override fun selectDeviceById(device_id: String): Query<Devices> = selectDeviceById(device_id, DeviceByIdMapper)

  /**
   * Returns devices whose status is exactly 2, in linked_at order, reusing
   * SelectAllDevicesCursorMapper.
   */
  override fun <T : Any> selectActiveDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long
  ) -> T): Query<T> = Query(-1644040554, selectActiveDevices, driver, "SaatvaDatabase.sq", "selectActiveDevices",
      "SELECT * FROM devices WHERE status = 2 ORDER BY linked_at", SelectAllDevicesCursorMapper(mapper))

  /**
   * Passes SelectAllDevicesRowFactory for the status-filtered list.
   */
  override fun selectActiveDevices(): Query<Devices> = selectActiveDevices(SelectAllDevicesRowFactory)

  /**
   * Newest call first by started_at. Positions 4, 5, 7-9 and 11-15 are nullable; 13-15 are read
   * with getDouble.
   */
  override fun <T : Any> selectAllCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?
  ) -> T): Query<T> = Query(974837219, selectAllCalls, driver, "SaatvaDatabase.sq", "selectAllCalls",
      "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  /**
   * Builds Calls through its constructor reference.
   */
  override fun selectAllCalls(): Query<Calls> = selectAllCalls(::Calls)

  /**
   * Reads one call with the same 16 positions as selectAllCalls.
   */
  override fun <T : Any> selectCallById(call_id: String, mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?
  ) -> T): Query<T> = SelectCallByIdQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  /**
   * Builds Calls through its constructor reference.
   */
  override fun selectCallById(call_id: String): Query<Calls> = selectCallById(call_id, ::Calls)

  /**
   * Runs the same SQL as selectAllCalls under its own identifier and list, with no row limit.
   */
  override fun <T : Any> selectRecentCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?
  ) -> T): Query<T> = Query(1198878504, selectRecentCalls, driver, "SaatvaDatabase.sq", "selectRecentCalls",
      "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  /**
   * Builds Calls through its constructor reference.
   */
  override fun selectRecentCalls(): Query<Calls> = selectRecentCalls(::Calls)

  /**
   * Wraps the 15-argument mapper in MediaByIdCursorMapper.
   */
  override fun <T : Any> selectMediaById(media_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String
  ) -> T): Query<T> = SelectMediaByIdQuery(media_id, MediaByIdCursorMapper(mapper))

  /**
   * Passes MediaByIdRowMapper, giving Media_refs.
   */
  override fun selectMediaById(media_id: String): Query<Media_refs> = selectMediaById(media_id, MediaByIdRowMapper)

  /**
   * Wraps the mapper in MediaByConversationRowMapper, the same name the no-argument overload
   * passes directly.
   */
  override fun <T : Any> selectMediaByConversation(conversation_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String
  ) -> T): Query<T> = SelectMediaByConversationQuery(conversation_id, MediaByConversationRowMapper(mapper))

  /**
   * Passes MediaByConversationRowMapper, giving Media_refs.
   */
  override fun selectMediaByConversation(conversation_id: String): Query<Media_refs> = selectMediaByConversation(conversation_id, MediaByConversationRowMapper)

  /**
   * message_id is nullable; the query class picks IS or = to match it.
   */
  override fun <T : Any> selectMediaByMessage(message_id: String?, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String
  ) -> T): Query<T> = SelectMediaByMessageQuery(message_id, MediaByMessageCursorMapper(mapper))

  /**
   * Passes MediaByMessageRowMapper, giving Media_refs.
   */
  override fun selectMediaByMessage(message_id: String?): Query<Media_refs> = selectMediaByMessage(message_id, MediaByMessageRowMapper)

  /**
   * Wraps the eight-argument mapper in CurrentPhotoByUserCursorMapper.
   */
  override fun <T : Any> selectCurrentPhotoByUser(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long
  ) -> T): Query<T> = SelectCurrentPhotoByUserQuery(user_id, CurrentPhotoByUserCursorMapper(mapper))

  /**
   * Passes CurrentPhotoByUserMapper, giving Profile_photos.
   */
  override fun selectCurrentPhotoByUser(user_id: String): Query<Profile_photos> = selectCurrentPhotoByUser(user_id, CurrentPhotoByUserMapper)

  /**
   * Reads one photo by user and photo id, eight non-null positions.
   */
  override fun <T : Any> selectPhotoById(user_id: String, photo_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long
  ) -> T): Query<T> = SelectPhotoByIdQuery(user_id, photo_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Builds Profile_photos through its constructor reference.
   */
  override fun selectPhotoById(user_id: String, photo_id: String): Query<Profile_photos> = selectPhotoById(user_id, photo_id, ::Profile_photos)

  /**
   * Finds a user's photos by content hash, with the same eight positions.
   */
  override fun <T : Any> selectPhotoByHash(user_id: String, sha256: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long
  ) -> T): Query<T> = SelectPhotoByHashQuery(user_id, sha256) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  // Holds one Query subclass per parameterised statement. Each binds its arguments by one-based
  // index in the order of the "?" markers, and re-runs execute() on every read so results reflect
  // the current table contents.
  internal inner class SelectCallByIdQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    /**
     * Binds call_id on every execute; the single result row, if any, is mapped by selectCallById's
     * lambda.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1872036932,
        sql = """
      |SELECT * FROM calls WHERE call_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, call_id) }
      )
    }

    /**
     * toString gives the file and label, the same form the inline Query factory calls use.
     */
    public override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  /**
   * Backs selectMediaById.
   */
  internal inner class SelectMediaByIdQuery<out T : Any>(
    public val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaById, mapper) {
    /**
     * Returns the full media_refs row by id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 1014082282,
        sql = """
      |SELECT * FROM media_refs WHERE media_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, media_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  /**
   * Backs selectMediaByConversation.
   */
  internal inner class SelectMediaByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByConversation, mapper) {
    /**
     * Newest upload first by uploaded_at.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -170146926,
        sql = """
      |SELECT * FROM media_refs WHERE conversation_id = ? ORDER BY uploaded_at DESC
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, conversation_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaByConversation"
  }

  /**
   * Backs selectMediaByMessage; message_id may be null.
   */
  internal inner class SelectMediaByMessageQuery<out T : Any>(
    public val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByMessage, mapper) {
    public override fun execute(): SqlCursor {
      // A null message_id must be matched with IS; the SQL text varies, so no statement identifier.
      return driver.executeQuery(
        identifier = null,
        sql = """
        |SELECT * FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?
        """.trimMargin(), parameters = 1,
        binders = { bindString(1, message_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  /**
   * Backs selectCurrentPhotoByUser.
   */
  internal inner class SelectCurrentPhotoByUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUser, mapper) {
    /**
     * Returns every row flagged is_current = 1 for the user; if several rows carry 1, all come
     * back.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 611259335,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND is_current = 1
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectCurrentPhotoByUser"
  }

  /**
   * Backs selectPhotoById with both key parts.
   */
  internal inner class SelectPhotoByIdQuery<out T : Any>(
    public val user_id: String,
    public val photo_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoById, mapper) {
    /**
     * Binds user_id then photo_id, matching the placeholder order.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1974361544,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND photo_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, user_id)
            bindString(2, photo_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPhotoById"
  }

  /**
   * Backs selectPhotoByHash.
   */
  internal inner class SelectPhotoByHashQuery<out T : Any>(
    public val user_id: String,
    public val sha256: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoByHash, mapper) {
    /**
     * sha256 is compared as text here, unlike the byte sha256 of media_refs.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 1014072043,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND sha256 = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, user_id)
            bindString(2, sha256)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPhotoByHash"
  }

  /**
   * Backs selectCurrentPhotoByUserWithDetails.
   */
  internal inner class SelectCurrentPhotoByUserWithDetailsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUserWithDetails, mapper) {
    /**
     * p.* comes first and u.display_name last, giving the nine positions the mapper reads.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 687132757,
        sql = """
        |SELECT p.*, u.display_name
        |FROM profile_photos p
        |JOIN users u ON p.user_id = u.user_id
        |WHERE p.user_id = ? AND p.is_current = 1
        """.trimMargin(), parameters = 1,
        binders = { bindString(1, user_id) }
      )
    }

    public override fun toString(): String =
        "SaatvaDatabase.sq:selectCurrentPhotoByUserWithDetails"
  }

  /**
   * Backs selectSyncState with a device and conversation pair.
   */
  internal inner class SelectSyncStateQuery<out T : Any>(
    public val device_id: String,
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncState, mapper) {
    /**
     * Binds device_id then conversation_id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -642375734,
        sql = """
      |SELECT * FROM sync_states WHERE device_id = ? AND conversation_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, device_id)
            bindString(2, conversation_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSyncState"
  }

  /**
   * Backs selectPendingSyncOperations; deviceId is the only argument.
   */
  internal inner class SelectPendingSyncOperationsQuery<out T : Any>(
    public val deviceId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPendingSyncOperations, mapper) {
    public override fun execute(): SqlCursor {
      // A row is pending while deviceId does not occur anywhere in acknowledged_by. Example: with
      // acknowledged_by "devA,devB", deviceId "devC" returns the row and "devB" does not. Results
      // run oldest timestamp first.
      return driver.executeQuery(
        identifier = 785697138,
        sql = """
        |SELECT * FROM sync_operations WHERE acknowledged_by NOT LIKE '%' || ? || '%' ORDER BY timestamp ASC
        """.trimMargin(), parameters = 1,
        binders = { bindString(1, deviceId) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPendingSyncOperations"
  }

  /**
   * Backs selectIdentityKey.
   */
  internal inner class SelectIdentityKeyQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityKey, mapper) {
    /**
     * Selects only key_material, so the mapper reads position 0.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 1777540309,
        sql = """
      |SELECT key_material FROM identity_keys WHERE purpose = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, purpose) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectIdentityKey"
  }

  /**
   * Backs selectSessionKey.
   */
  internal inner class SelectSessionKeyQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSessionKey, mapper) {
    /**
     * Binds conversation_id then sender_device_id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 1120418133,
        sql = """
      |SELECT * FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, conversation_id)
            bindString(2, sender_device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSessionKey"
  }

  /**
   * Backs selectSenderKey.
   */
  internal inner class SelectSenderKeyQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSenderKey, mapper) {
    /**
     * Binds group_id then sender_device_id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1093672706,
        sql = """
      |SELECT * FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, group_id)
            bindString(2, sender_device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSenderKey"
  }

  /**
   * Backs selectConsentRecord.
   */
  internal inner class SelectConsentRecordQuery<out T : Any>(
    public val capability: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentRecord, mapper) {
    /**
     * The literal 'CAPABILITY' filter excludes LEGAL acceptance rows.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1897107425,
        sql = """
      |SELECT * FROM consent_records WHERE capability = ? AND record_type = 'CAPABILITY'
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, capability) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectConsentRecord"
  }

  /**
   * Backs selectConsentType.
   */
  internal inner class SelectConsentTypeQuery<out T : Any>(
    public val consent_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentType, mapper) {
    /**
     * Selects only record_type, read at position 0.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1735971192,
        sql = """
      |SELECT record_type FROM consent_records WHERE consent_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, consent_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectConsentType"
  }

  /**
   * Backs selectLegalHistory.
   */
  internal inner class SelectLegalHistoryQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectLegalHistory, mapper) {
    /**
     * The inner JOIN drops acceptances whose legal_document_key matches no document version. Rows
     * are ordered by granted_at, then revision, then consent_id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1111145977,
        sql = """
        |SELECT c.consent_id, c.user_id, c.granted_at, c.legal_action, c.application_version,
        | d.document_id, d.revision, d.version, d.effective_on, d.public_url, d.locale, d.explicit_acceptance_required, d.acknowledgement_required, d.minimum_revision
        |FROM consent_records c JOIN legal_document_versions d ON d.document_key = c.legal_document_key
        |WHERE c.record_type = 'LEGAL' AND c.user_id = ? ORDER BY c.granted_at, d.revision, c.consent_id
        """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectLegalHistory"
  }

  /**
   * Backs selectAccountSettings.
   */
  internal inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountSettings, mapper) {
    /**
     * Returns all users columns for one user.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1333916796,
        sql = """
      |SELECT * FROM users WHERE user_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(1, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }

  /**
   * Backs selectOnboarding with a user and device pair.
   */
  internal inner class SelectOnboardingQuery<out T : Any>(
    public val user_id: String,
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectOnboarding, mapper) {
    /**
     * Binds user_id then device_id.
     */
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -520299641,
        sql = """
      |SELECT * FROM onboarding_progress WHERE user_id = ? AND device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(1, user_id)
            bindString(2, device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectOnboarding"
  }

  // Inner query classes that run the select statements for consent, backup, conversation, identity,
  // sync, message expiry, privacy, blocking, protected keys, legacy keys and call data. Each
  // registers with the listener list of its statement.
  internal inner class SelectSmartPreferenceQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSmartPreference, mapper) {
    /**
     * Keeps the newest active record: granted_at descending, then consent_id descending, limited
     * to one. Example: two active rows both granted at 100 with ids "a" and "b" return "b".
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 429925784,
      sql = """
          |SELECT * FROM consent_records WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL ORDER BY granted_at DESC, consent_id DESC LIMIT 1
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectSmartPreference"
  }

  /**
   * Backs selectBackup.
   */
  internal inner class SelectBackupQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackup, mapper) {
    /**
     * Looks up one backup_metadata row by id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 639545646,
      sql = "SELECT * FROM backup_metadata WHERE backup_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, backup_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackup"
  }

  /**
   * Backs selectConversationParticipants.
   */
  internal inner class SelectConversationParticipantsQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipants, mapper) {
    /**
     * Ordered by position, then user_id for ties.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1230124079,
      sql = """
          |SELECT * FROM conversation_participants WHERE conversation_id = ? ORDER BY position, user_id
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, conversation_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipants"
  }

  /**
   * Backs selectConversationParticipantDevices.
   */
  internal inner class SelectConversationParticipantDevicesQuery<out T : Any>(
    public val conversation_id: String,
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipantDevices, mapper) {
    /**
     * Binds conversation_id then user_id; ordered by position, then device_id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -85673095,
      sql = """
          |SELECT * FROM conversation_participant_devices WHERE conversation_id = ? AND user_id = ? ORDER BY position, device_id
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, conversation_id)
            bindString(2, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipantDevices"
  }

  /**
   * Backs selectParticipantUser.
   */
  internal inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectParticipantUser, mapper) {
    /**
     * Selects just user_id, so the result serves as an existence check.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1586846642,
      sql = "SELECT user_id FROM users WHERE user_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }

  /**
   * Backs selectIdentityRef.
   */
  internal inner class SelectIdentityRefQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityRef, mapper) {
    /**
     * Returns every column of the ref for the purpose.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1777547017,
      sql = "SELECT * FROM protected_identity_refs WHERE purpose = ?",
      parameters = 1,
      binders = { 
            bindString(1, purpose)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectIdentityRef"
  }

  /**
   * Backs selectSyncOperationById.
   */
  internal inner class SelectSyncOperationByIdQuery<out T : Any>(
    public val operation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncOperationById, mapper) {
    /**
     * Looks up one operation by id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -732910574,
      sql = "SELECT * FROM sync_operations WHERE operation_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, operation_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncOperationById"
  }

  /**
   * Backs selectMessageExpiry.
   */
  internal inner class SelectMessageExpiryQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageExpiry, mapper) {
    /**
     * Returns every expiry row of the message, one per peer device.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 616356654,
      sql = "SELECT * FROM message_expiry WHERE message_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, message_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageExpiry"
  }

  /**
   * Backs selectDueMessages; expires_at is the cut-off time.
   */
  internal inner class SelectDueMessagesQuery<out T : Any>(
    public val expires_at: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDueMessages, mapper) {
    /**
     * Returns unexpired rows due by the cut-off, earliest first, at most 100. Example: with
     * cut-off 50, rows at 40 (not marked) and 45 (marked at 47) return only the 40 row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1305460596,
      sql = """
          |SELECT * FROM message_expiry WHERE expires_at <= ? AND expired_at IS NULL ORDER BY expires_at, message_id LIMIT 100
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindLong(1, expires_at)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectDueMessages"
  }

  /**
   * Backs selectPrivacy.
   */
  internal inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPrivacy, mapper) {
    /**
     * Returns the full privacy_settings row for the user.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1616226916,
      sql = "SELECT * FROM privacy_settings WHERE user_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }

  /**
   * Backs selectBlock.
   */
  internal inner class SelectBlockQuery<out T : Any>(
    public val blocker_user_id: String,
    public val blocked_user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBlock, mapper) {
    /**
     * EXISTS returns exactly one row holding 0 or 1, so an empty cursor does not occur.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 990800801,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, blocker_user_id)
            bindString(2, blocked_user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBlock"
  }

  /**
   * Backs selectProtectedKeyRef with three lookup values.
   */
  internal inner class SelectProtectedKeyRefQuery<out T : Any>(
    public val kind: String,
    public val context_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectProtectedKeyRef, mapper) {
    /**
     * Binds kind, context_id and sender_device_id in placeholder order.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1985131242,
      sql = """
          |SELECT * FROM protected_key_refs WHERE kind = ? AND context_id = ? AND sender_device_id = ?
          """.trimMargin(),
      parameters = 3,
      binders = { 
            bindString(1, kind)
            bindString(2, context_id)
            bindString(3, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectProtectedKeyRef"
  }

  /**
   * Backs legacySessionKeyExists.
   */
  internal inner class LegacySessionKeyExistsQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(legacySessionKeyExists, mapper) {
    /**
     * Yields one 0-or-1 row for the pair.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -2050192674,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, conversation_id)
            bindString(2, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:legacySessionKeyExists"
  }

  /**
   * Backs legacySenderKeyExists.
   */
  internal inner class LegacySenderKeyExistsQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(legacySenderKeyExists, mapper) {
    /**
     * Yields one 0-or-1 row for the group and sender device.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1921992563,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, group_id)
            bindString(2, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:legacySenderKeyExists"
  }

  /**
   * Backs selectCallParticipants.
   */
  internal inner class SelectCallParticipantsQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallParticipants, mapper) {
    /**
     * Ordered by position, then user_id, then device_id, so participants with equal position have
     * a stable order.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 633015690,
      sql = """
          |SELECT * FROM call_participants WHERE call_id = ? ORDER BY position, user_id, device_id
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, call_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallParticipants"
  }

  /**
   * Backs selectCallReferenceStorage.
   */
  internal inner class SelectCallReferenceStorageQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallReferenceStorage, mapper) {
    /**
     * Selects only storage_key, read at position 0.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -507842150,
      sql = "SELECT storage_key FROM call_reference_storage WHERE call_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, call_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallReferenceStorage"
  }

  /**
   * Backs selectBackupBlobRef.
   */
  internal inner class SelectBackupBlobRefQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackupBlobRef, mapper) {
    /**
     * Selects only blob_ref, one row per reference of the backup.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 412018344,
      sql = "SELECT blob_ref FROM backup_blob_refs WHERE backup_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, backup_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackupBlobRef"
  }
}
