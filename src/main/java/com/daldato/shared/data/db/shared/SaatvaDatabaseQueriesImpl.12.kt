package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * Holds one Query subclass per parameterised statement. Each binds its arguments by zero-based
 * index in the order of the "?" markers, and re-runs execute() on every read so results reflect
 * the current table contents.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver),
    SaatvaDatabaseQueries {
  /**
   * The identifier passed to executeQuery lets the driver reuse a prepared statement for this
   * fixed SQL text; it must stay unique per statement text.
   */
  private inner class SelectCallByIdQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1872036932,
        sql = """
      |SELECT * FROM calls WHERE call_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, call_id) }
      )
    }

    /**
     * Names the query by its .sq file and label.
     */
    public override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  private inner class SelectMediaByIdQuery<out T : Any>(
    public val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaById, mapper) {
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = 1014082282,
        sql = """
      |SELECT * FROM media_refs WHERE media_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, media_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  private inner class SelectMediaByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByConversation, mapper) {
    public override fun execute(): SqlCursor {
      // Rows come newest upload first. Rows with equal uploaded_at have no defined relative order.
      return driver.executeQuery(
        identifier = -170146926,
        sql = """
      |SELECT * FROM media_refs WHERE conversation_id = ? ORDER BY uploaded_at DESC
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, conversation_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaByConversation"
  }

  private inner class SelectMediaByMessageQuery<out T : Any>(
    public val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByMessage, mapper) {
    /**
     * Picks "IS" when message_id is null, since "= NULL" in SQL is never true and would return no
     * rows; with IS a null id returns the rows whose message_id is null.
     */
    public override fun execute(): SqlCursor {
      // A null message_id must be matched with IS; the SQL text varies, so no statement identifier.
      return driver.executeQuery(
        identifier = null,
        sql = """
        |SELECT * FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?
        """.trimMargin(), parameters = 1,
        binders = { bindString(0, message_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  private inner class SelectCurrentPhotoByUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUser, mapper) {
    public override fun execute(): SqlCursor {
      // is_current is compared with the integer 1, so the column holds a 0/1 flag. Nothing here
      // limits the result to one row if several rows are flagged.
      return driver.executeQuery(
        identifier = 611259335,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND is_current = 1
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectCurrentPhotoByUser"
  }

  private inner class SelectPhotoByIdQuery<out T : Any>(
    public val user_id: String,
    public val photo_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoById, mapper) {
    public override fun execute(): SqlCursor {
      // Both user_id and photo_id must match, so a photo_id belonging to another user returns
      // nothing.
      return driver.executeQuery(
        identifier = -1974361544,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND photo_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, user_id)
            bindString(1, photo_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPhotoById"
  }

  private inner class SelectPhotoByHashQuery<out T : Any>(
    public val user_id: String,
    public val sha256: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoByHash, mapper) {
    public override fun execute(): SqlCursor {
      // The hash lookup is scoped per user; the same sha256 under a different user_id is not
      // found.
      return driver.executeQuery(
        identifier = 1014072043,
        sql = """
      |SELECT * FROM profile_photos WHERE user_id = ? AND sha256 = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, user_id)
            bindString(1, sha256)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPhotoByHash"
  }

  private inner class SelectCurrentPhotoByUserWithDetailsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUserWithDetails, mapper) {
    public override fun execute(): SqlCursor {
      // Inner JOIN: a current photo whose user_id has no users row is not returned at all, rather
      // than coming back with a null display_name.
      return driver.executeQuery(
        identifier = 687132757,
        sql = """
        |SELECT p.*, u.display_name
        |FROM profile_photos p
        |JOIN users u ON p.user_id = u.user_id
        |WHERE p.user_id = ? AND p.is_current = 1
        """.trimMargin(), parameters = 1,
        binders = { bindString(0, user_id) }
      )
    }

    public override fun toString(): String =
        "SaatvaDatabase.sq:selectCurrentPhotoByUserWithDetails"
  }

  private inner class SelectSyncStateQuery<out T : Any>(
    public val device_id: String,
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncState, mapper) {
    public override fun execute(): SqlCursor {
      // State is kept per device and conversation, so each device tracks its own position in each
      // conversation.
      return driver.executeQuery(
        identifier = -642375734,
        sql = """
      |SELECT * FROM sync_states WHERE device_id = ? AND conversation_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, device_id)
            bindString(1, conversation_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSyncState"
  }

  private inner class SelectPendingSyncOperationsQuery<out T : Any>(
    public val deviceId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPendingSyncOperations, mapper) {
    public override fun execute(): SqlCursor {
      // Matches any row whose acknowledged_by text does not contain deviceId as a substring, so a
      // device id that is a substring of another listed id counts as acknowledged. A null
      // acknowledged_by makes NOT LIKE yield null and drops the row; "%" or "_" in deviceId act as
      // wildcards.
      return driver.executeQuery(
        identifier = 785697138,
        sql = """
        |SELECT * FROM sync_operations WHERE acknowledged_by NOT LIKE '%' || ? || '%' ORDER BY timestamp ASC
        """.trimMargin(), parameters = 1,
        binders = { bindString(0, deviceId) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectPendingSyncOperations"
  }

  private inner class SelectIdentityKeyQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityKey, mapper) {
    public override fun execute(): SqlCursor {
      // Returns only key_material, so the mapper sees a single column at index 0.
      return driver.executeQuery(
        identifier = 1777540309,
        sql = """
      |SELECT key_material FROM identity_keys WHERE purpose = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, purpose) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectIdentityKey"
  }

  private inner class SelectSessionKeyQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSessionKey, mapper) {
    public override fun execute(): SqlCursor {
      // Keys are per pair of conversation and sender device; both values must be given exactly,
      // and no wildcard is applied.
      return driver.executeQuery(
        identifier = 1120418133,
        sql = """
      |SELECT * FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, conversation_id)
            bindString(1, sender_device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSessionKey"
  }

  private inner class SelectSenderKeyQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSenderKey, mapper) {
    public override fun execute(): SqlCursor {
      // Sender keys are looked up per group and sender device pair.
      return driver.executeQuery(
        identifier = -1093672706,
        sql = """
      |SELECT * FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, group_id)
            bindString(1, sender_device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectSenderKey"
  }

  private inner class SelectConsentRecordQuery<out T : Any>(
    public val capability: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentRecord, mapper) {
    public override fun execute(): SqlCursor {
      // Only CAPABILITY records are considered; LEGAL rows with the same capability value are
      // ignored.
      return driver.executeQuery(
        identifier = -1897107425,
        sql = """
      |SELECT * FROM consent_records WHERE capability = ? AND record_type = 'CAPABILITY'
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, capability) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectConsentRecord"
  }

  private inner class SelectConsentTypeQuery<out T : Any>(
    public val consent_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentType, mapper) {
    public override fun execute(): SqlCursor {
      // Returns just record_type, with no filter on type, so callers can learn whether the id is a
      // CAPABILITY or LEGAL record.
      return driver.executeQuery(
        identifier = -1735971192,
        sql = """
      |SELECT record_type FROM consent_records WHERE consent_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, consent_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectConsentType"
  }

  private inner class SelectLegalHistoryQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectLegalHistory, mapper) {
    public override fun execute(): SqlCursor {
      // Only LEGAL records whose legal_document_key matches a legal_document_versions row are
      // returned; unmatched consents drop out of the join. Ties on granted_at are ordered by
      // revision, then consent_id, so the order stays stable.
      return driver.executeQuery(
        identifier = -1111145977,
        sql = """
        |SELECT c.consent_id, c.user_id, c.granted_at, c.legal_action, c.application_version,
        | d.document_id, d.revision, d.version, d.effective_on, d.public_url, d.locale, d.explicit_acceptance_required, d.acknowledgement_required, d.minimum_revision
        |FROM consent_records c JOIN legal_document_versions d ON d.document_key = c.legal_document_key
        |WHERE c.record_type = 'LEGAL' AND c.user_id = ? ORDER BY c.granted_at, d.revision, c.consent_id
        """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectLegalHistory"
  }

  private inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountSettings, mapper) {
    public override fun execute(): SqlCursor {
      return driver.executeQuery(
        identifier = -1333916796,
        sql = """
      |SELECT * FROM users WHERE user_id = ?
      """.trimMargin(),
        parameters = 1,
        binders = { bindString(0, user_id) }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }

  private inner class SelectOnboardingQuery<out T : Any>(
    public val user_id: String,
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectOnboarding, mapper) {
    public override fun execute(): SqlCursor {
      // Progress is kept per user and device pair, so the same user on a new device gets a
      // separate row.
      return driver.executeQuery(
        identifier = -520299641,
        sql = """
      |SELECT * FROM onboarding_progress WHERE user_id = ? AND device_id = ?
      """.trimMargin(),
        parameters = 2,
        binders = {
            bindString(0, user_id)
            bindString(1, device_id)
          }
      )
    }

    public override fun toString(): String = "SaatvaDatabase.sq:selectOnboarding"
  }
}
