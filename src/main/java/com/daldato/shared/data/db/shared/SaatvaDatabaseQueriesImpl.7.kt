package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Implements the SQL statements of the shared database. The write operations here cover
// outbound queue items, identity, session and sender keys, master key, consent records,
// legal documents and account settings.
// Each write runs its statement and then reports which cached query results it affected.
//
// Members used here but declared elsewhere in the class:
//   internal fun getSelectCurrentPhotoByUserWithDetails(): List<Query<*>>
//   internal fun getSelectPendingOutboundQueueItems(): List<Query<*>>
//   internal fun getSelectIdentityKey(): List<Query<*>>
//   internal fun getSelectSessionKey(): List<Query<*>>
//   internal fun getSelectSenderKey(): List<Query<*>>
//   internal fun getSelectAllConsentRecords(): List<Query<*>>
//   internal fun getSelectConsentRecord(): List<Query<*>>
//   internal fun getSelectConsentType(): List<Query<*>>
//   internal fun getSelectLegalDocuments(): List<Query<*>>
//   internal fun getSelectLegalHistory(): List<Query<*>>
//   internal fun getSelectAccountSettings(): List<Query<*>>
//   internal fun getSelectSmartPreference(): List<Query<*>>
//   internal fun getSelectParticipantUser(): List<Query<*>>
//   internal fun getSelectLegacyIdentities(): List<Query<*>>
//   internal fun getBackupUsers(): List<Query<*>>
//   internal fun getLegacySessionKeyExists(): List<Query<*>>
//   internal fun getLegacySenderKeyExists(): List<Query<*>>
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun removeOutboundQueueItem(id: String) {
    // Deleting an id that is not present changes nothing and is not an error.
    driver.execute(52_232_512, """DELETE FROM outbound_queue WHERE id = ?""", 1) {
          bindString(1, id)
        }
    // Each write passes the same identifier to execute and notifyQueries, and the block lists
    // every cached query that reads the changed table, so listeners on those queries re-run.
    notifyQueries(52_232_512) {
      database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems()
    }
  }

  public override fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  ) {
    driver.execute(-693_486_642,
            """UPDATE outbound_queue SET attempts = ?, next_retry_at = ? WHERE id = ?""", 3) {
          bindLong(1, attempts)
          bindLong(2, next_retry_at)
          bindString(3, id)
        }
    notifyQueries(-693_486_642) {
      database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems()
    }
  }

  public override fun insertIdentityKey(purpose: String, key_material: ByteArray) {
    driver.execute(-1_608_612_104,
            """INSERT OR REPLACE INTO identity_keys (purpose, key_material) VALUES (?, ?)""", 2) {
          bindString(1, purpose)
          bindBytes(2, key_material)
        }
    notifyQueries(-1_608_612_104) {
      database.saatvaDatabaseQueries.getSelectLegacyIdentities() +
      database.saatvaDatabaseQueries.getSelectIdentityKey()
    }
  }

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
    notifyQueries(1_011_187_410) {
      database.saatvaDatabaseQueries.getLegacySessionKeyExists() +
      database.saatvaDatabaseQueries.getSelectSessionKey()
    }
  }

  public override fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  ) {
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
    notifyQueries(1_812_297_697) {
      database.saatvaDatabaseQueries.getLegacySenderKeyExists() +
      database.saatvaDatabaseQueries.getSelectSenderKey()
    }
  }

  public override fun updateMasterKey(key_material: ByteArray) {
    driver.execute(834_615_428,
            """UPDATE identity_keys SET key_material = ? WHERE purpose = 'master'""", 1) {
          bindBytes(1, key_material)
        }
    notifyQueries(834_615_428) {
      database.saatvaDatabaseQueries.getSelectLegacyIdentities() +
      database.saatvaDatabaseQueries.getSelectIdentityKey()
    }
  }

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
    driver.execute(352_728_780,
            """
    |INSERT OR REPLACE INTO consent_records (
    |    consent_id, user_id, capability, mode, data_categories, granted_at, revoked_at, policy_version
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
          // INSERT OR REPLACE deletes any row that conflicts and inserts a fresh one, so columns
          // not listed here (record_type, legal_document_key, legal_action, application_version)
          // fall back to their column defaults rather than keeping earlier values. A null
          // revoked_at binds SQL NULL.
          bindString(1, consent_id)
          bindString(2, user_id)
          bindString(3, capability)
          bindLong(4, mode)
          bindString(5, data_categories)
          bindLong(6, granted_at)
          bindLong(7, revoked_at)
          bindLong(8, policy_version)
        }
    // Legal history and smart preference read consent_records as well, so all five consent-derived
    // queries are notified after each consent write.
    notifyQueries(352_728_780) {
      database.saatvaDatabaseQueries.getSelectConsentRecord() +
      database.saatvaDatabaseQueries.getSelectConsentType() +
      database.saatvaDatabaseQueries.getSelectLegalHistory() +
      database.saatvaDatabaseQueries.getSelectAllConsentRecords() +
      database.saatvaDatabaseQueries.getSelectSmartPreference()
    }
  }

  public override fun revokeConsentRecord(data_categories: String, capability: String) {
    driver.execute(1_249_109_717,
            """
    |UPDATE consent_records SET revoked_at = strftime('%s','now')*1000, data_categories = ? WHERE capability = ? AND record_type = 'CAPABILITY'
    """.trimMargin(), 2) {
          bindString(1, data_categories)
          bindString(2, capability)
        }
    notifyQueries(1_249_109_717) {
      database.saatvaDatabaseQueries.getSelectConsentRecord() +
      database.saatvaDatabaseQueries.getSelectConsentType() +
      database.saatvaDatabaseQueries.getSelectLegalHistory() +
      database.saatvaDatabaseQueries.getSelectAllConsentRecords() +
      database.saatvaDatabaseQueries.getSelectSmartPreference()
    }
  }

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
    notifyQueries(-696_479_893) {
      database.saatvaDatabaseQueries.getSelectLegalHistory() +
      database.saatvaDatabaseQueries.getSelectLegalDocuments()
    }
  }

  public override fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) {
    driver.execute(286_071_975,
            """
    |INSERT OR IGNORE INTO consent_records(consent_id,user_id,capability,mode,data_categories,granted_at,policy_version,record_type,legal_document_key,legal_action,application_version)
    |VALUES (?,?,?,0,'[]',?,1,'LEGAL',?,?,?)
    """.trimMargin(), 7) {
          bindString(1, consent_id)
          bindString(2, user_id)
          bindString(3, capability)
          bindLong(4, granted_at)
          bindString(5, legal_document_key)
          bindString(6, legal_action)
          bindString(7, application_version)
        }
    notifyQueries(286_071_975) {
      database.saatvaDatabaseQueries.getSelectConsentRecord() +
      database.saatvaDatabaseQueries.getSelectConsentType() +
      database.saatvaDatabaseQueries.getSelectLegalHistory() +
      database.saatvaDatabaseQueries.getSelectAllConsentRecords() +
      database.saatvaDatabaseQueries.getSelectSmartPreference()
    }
  }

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
    driver.execute(-1_371_817_757,
            """
    |UPDATE users SET settings_language = ?, settings_theme = ?,
    | settings_notifications_enabled = ?, settings_media_auto_download = ?,
    | settings_disappearing_timer_seconds = ?,
    | settings_contact_discovery_enabled = ?, settings_call_notifications_enabled = ?,
    | settings_backup_enabled = ?, settings_reduced_motion = ? WHERE user_id = ?
    """.trimMargin(), 10) {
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
    // The photo, participant and backup queries also read the users table, so they are notified
    // together with the settings query.
    notifyQueries(-1_371_817_757) {
      database.saatvaDatabaseQueries.getSelectAccountSettings() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() +
      database.saatvaDatabaseQueries.getSelectParticipantUser() +
      database.saatvaDatabaseQueries.getBackupUsers()
    }
  }

  public override fun saveAccountLanguage(settings_language: Long, user_id: String) {
    driver.execute(-125_071_336,
            """UPDATE users SET settings_language = ? WHERE user_id = ?""", 2) {
          bindLong(1, settings_language)
          bindString(2, user_id)
        }
    // Uses the same notification set as saveAccountSettings because both write the users table.
    notifyQueries(-125_071_336) {
      database.saatvaDatabaseQueries.getSelectAccountSettings() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() +
      database.saatvaDatabaseQueries.getSelectParticipantUser() +
      database.saatvaDatabaseQueries.getBackupUsers()
    }
  }

}
