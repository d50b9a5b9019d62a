package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Each listener list below belongs to one named query; Query objects built from a list register
 * there, and writes that touch the same tables notify that list so live queries re-run. A list
 * shared by two queries would make both refresh together.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Holds listeners for every Query returned by selectAllConversations, whichever overload made
   * it. A copy-on-write list lets a listener be added or removed while a notification pass is
   * iterating it.
   */
  internal val selectAllConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPinnedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectArchivedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessagesByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectUnsyncedMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingOutboundQueueItems: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSessionKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSenderKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllConsentRecords: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentRecord: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentType: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalDocuments: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalHistory: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountSettings: MutableList<Query<*>> = copyOnWriteList()

  internal val selectOnboarding: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSmartPreference: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackup: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllBackups: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipantDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectParticipantUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityRef: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllIdentityRefs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegacyIdentities: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncOperationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDueMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPrivacy: MutableList<Query<*>> = copyOnWriteList()

  internal val backupUsers: MutableList<Query<*>> = copyOnWriteList()

  internal val backupExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column order in the cursor must match the table's column order, since SELECT * is read by
   * position: index 0 is conversation_id through index 15 device_class_recommendation. Adding or
   * reordering a table column shifts every index below and would hand the wrong value or type to
   * the mapper.
   */
  override fun <T : Any> selectAllConversations(mapper: (
    conversation_id: String,
    is_group: Long,
    conversation_name: String,
    description: String?,
    created_at: Long,
    updated_at: Long,
    last_message_preview: String?,
    last_sender_device_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    disappearing_mode: String,
    disappearing_duration_seconds: Long?,
    disappearing_snapshot_version: Long,
    aspect_ratio: Long,
    device_class_recommendation: Long
  ) -> T): Query<T> = Query(-1825588069, selectAllConversations, driver, "SaatvaDatabase.sq",
      "selectAllConversations", "SELECT * FROM conversations ORDER BY pinned DESC, updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Default mapper into Conversations; the lambda parameters are passed straight through in the
   * same order, so a swap here would compile whenever the two swapped values share a type.
   */
  override fun selectAllConversations(): Query<Conversations> = selectAllConversations { conversation_id, is_group, conversation_name, description, created_at,
      updated_at, last_message_preview, last_sender_device_id, unread_count, pinned, archived,
      disappearing_mode, disappearing_duration_seconds, disappearing_snapshot_version,
      aspect_ratio, device_class_recommendation ->
    Conversations(
      conversation_id,
      is_group,
      conversation_name,
      description,
      created_at,
      updated_at,
      last_message_preview,
      last_sender_device_id,
      unread_count,
      pinned,
      archived,
      disappearing_mode,
      disappearing_duration_seconds,
      disappearing_snapshot_version,
      aspect_ratio,
      device_class_recommendation
    )
  }

  /**
   * Uses a dedicated query class rather than a plain Query because the statement takes the
   * conversation_id argument and has to bind it on each execution. Column indices match
   * selectAllConversations, so both must change together if the table changes.
   */
  override fun <T : Any> selectConversationById(conversation_id: String, mapper: (
    conversation_id: String,
    is_group: Long,
    conversation_name: String,
    description: String?,
    created_at: Long,
    updated_at: Long,
    last_message_preview: String?,
    last_sender_device_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    disappearing_mode: String,
    disappearing_duration_seconds: Long?,
    disappearing_snapshot_version: Long,
    aspect_ratio: Long,
    device_class_recommendation: Long
  ) -> T): Query<T> = SelectConversationByIdQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * The mapper's first parameter is named conversation_id_ so it does not shadow the function
   * argument conversation_id; the row's value is the one stored in Conversations.
   */
  override fun selectConversationById(conversation_id: String): Query<Conversations> =
      selectConversationById(conversation_id) { conversation_id_, is_group, conversation_name,
      description, created_at, updated_at, last_message_preview, last_sender_device_id,
      unread_count, pinned, archived, disappearing_mode, disappearing_duration_seconds,
      disappearing_snapshot_version, aspect_ratio, device_class_recommendation ->
    Conversations(
      conversation_id_,
      is_group,
      conversation_name,
      description,
      created_at,
      updated_at,
      last_message_preview,
      last_sender_device_id,
      unread_count,
      pinned,
      archived,
      disappearing_mode,
      disappearing_duration_seconds,
      disappearing_snapshot_version,
      aspect_ratio,
      device_class_recommendation
    )
  }

  /**
   * Only rows whose pinned value is exactly 1 match; any other non-zero value stored in pinned is
   * excluded here but still sorts ahead of 0 in selectAllConversations. Results are newest first
   * by updated_at.
   */
  override fun <T : Any> selectPinnedConversations(mapper: (
    conversation_id: String,
    is_group: Long,
    conversation_name: String,
    description: String?,
    created_at: Long,
    updated_at: Long,
    last_message_preview: String?,
    last_sender_device_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    disappearing_mode: String,
    disappearing_duration_seconds: Long?,
    disappearing_snapshot_version: Long,
    aspect_ratio: Long,
    device_class_recommendation: Long
  ) -> T): Query<T> = Query(-68779156, selectPinnedConversations, driver, "SaatvaDatabase.sq",
      "selectPinnedConversations", "SELECT * FROM conversations WHERE pinned = 1 ORDER BY updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Default mapper into Conversations, in the same positional order as the generic overload above.
   */
  override fun selectPinnedConversations(): Query<Conversations> = selectPinnedConversations { conversation_id, is_group, conversation_name, description,
      created_at, updated_at, last_message_preview, last_sender_device_id, unread_count, pinned,
      archived, disappearing_mode, disappearing_duration_seconds, disappearing_snapshot_version,
      aspect_ratio, device_class_recommendation ->
    Conversations(
      conversation_id,
      is_group,
      conversation_name,
      description,
      created_at,
      updated_at,
      last_message_preview,
      last_sender_device_id,
      unread_count,
      pinned,
      archived,
      disappearing_mode,
      disappearing_duration_seconds,
      disappearing_snapshot_version,
      aspect_ratio,
      device_class_recommendation
    )
  }

  /**
   * Same filter rule as the pinned query, applied to archived = 1 and ordered newest first. An
   * archived row can also be pinned, so it may appear in both results, and selectAllConversations
   * does not leave archived rows out.
   */
  override fun <T : Any> selectArchivedConversations(mapper: (
    conversation_id: String,
    is_group: Long,
    conversation_name: String,
    description: String?,
    created_at: Long,
    updated_at: Long,
    last_message_preview: String?,
    last_sender_device_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    disappearing_mode: String,
    disappearing_duration_seconds: Long?,
    disappearing_snapshot_version: Long,
    aspect_ratio: Long,
    device_class_recommendation: Long
  ) -> T): Query<T> = Query(991234722, selectArchivedConversations, driver, "SaatvaDatabase.sq",
      "selectArchivedConversations", "SELECT * FROM conversations WHERE archived = 1 ORDER BY updated_at DESC",
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }
  )

  /**
   * Default mapper into Conversations; keep the field order in step with the cursor indices in the
   * generic overload above.
   */
  override fun selectArchivedConversations(): Query<Conversations> = selectArchivedConversations { conversation_id, is_group, conversation_name, description,
      created_at, updated_at, last_message_preview, last_sender_device_id, unread_count, pinned,
      archived, disappearing_mode, disappearing_duration_seconds, disappearing_snapshot_version,
      aspect_ratio, device_class_recommendation ->
    Conversations(
      conversation_id,
      is_group,
      conversation_name,
      description,
      created_at,
      updated_at,
      last_message_preview,
      last_sender_device_id,
      unread_count,
      pinned,
      archived,
      disappearing_mode,
      disappearing_duration_seconds,
      disappearing_snapshot_version,
      aspect_ratio,
      device_class_recommendation
    )
  }
}
