package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Every write runs through the driver and then calls notifyQueries with the same identifier as the
 * execute call. That call invalidates the listed queries of the shared database so their listeners
 * re-run.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver),
    SaatvaDatabaseQueries {
  public override fun saveBasicIdentity(
    display_name: String,
    settings_language: Long,
    updated_at: Long,
    user_id: String,
  ) {
    // Bind indexes are 1-based and follow the order of the ? placeholders, not the parameter
    // order. user_id is last because it belongs to the WHERE clause.
    driver.execute(-964860097,
        """UPDATE users SET display_name = ?, settings_language = ?, updated_at = ? WHERE user_id = ?""",
        4) {
          bindString(1, display_name)
          bindLong(2, settings_language)
          bindLong(3, updated_at)
          bindString(4, user_id)
        }
    // Every query that reads users must be listed here, or its observers keep showing the old name
    // and language after this update.
    notifyQueries(-964860097) {
      database.saatvaDatabaseQueries.selectAccountSettings +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
          database.saatvaDatabaseQueries.selectParticipantUser +
          database.saatvaDatabaseQueries.backupUsers
    }
  }

  public override fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  ) {
    // INSERT OR IGNORE makes a repeat start for an existing key a no-op, so otp_verified_at keeps
    // its first value and progress columns already set are not reset.
    driver.execute(1339194061,
        """INSERT OR IGNORE INTO onboarding_progress(user_id,device_id,otp_verified_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, user_id)
          bindString(2, device_id)
          bindLong(3, otp_verified_at)
        }
    notifyQueries(1339194061) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  public override fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // A null profile_completed_at clears the mark. The update matches on both user_id and
    // device_id, so other devices of the same user are unaffected.
    driver.execute(-1549769103, """UPDATE onboarding_progress SET profile_completed_at = ? WHERE user_id = ? AND device_id = ?""",
        3) {
          bindLong(1, profile_completed_at)
          bindString(2, user_id)
          bindString(3, device_id)
        }
    notifyQueries(-1549769103) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  public override fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    driver.execute(796305733, """UPDATE onboarding_progress SET setup_choice = ?, setup_completed_at = ? WHERE user_id = ? AND device_id = ?""",
        4) {
          bindString(1, setup_choice)
          bindLong(2, setup_completed_at)
          bindString(3, user_id)
          bindString(4, device_id)
        }
    notifyQueries(796305733) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  public override fun completeOnboarding(
    completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // COALESCE keeps an existing completed_at, so the first completion time wins and repeat calls
    // leave the row unchanged. A null argument never clears a stored value.
    driver.execute(390847364, """UPDATE onboarding_progress SET completed_at = COALESCE(completed_at, ?) WHERE user_id = ? AND device_id = ?""",
        3) {
          bindLong(1, completed_at)
          bindString(2, user_id)
          bindString(3, device_id)
        }
    notifyQueries(390847364) {
      database.saatvaDatabaseQueries.selectOnboarding
    }
  }

  public override fun revokeSmartPreference(revoked_at: Long?, user_id: String) {
    // Only rows where revoked_at is still NULL are touched, so an earlier revocation time is never
    // overwritten. With no live smart-features capability record, nothing changes.
    driver.execute(287622862, """UPDATE consent_records SET revoked_at = ? WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL""",
        2) {
          bindLong(1, revoked_at)
          bindString(2, user_id)
        }
    notifyQueries(287622862) {
      database.saatvaDatabaseQueries.selectConsentRecord +
          database.saatvaDatabaseQueries.selectConsentType +
          database.saatvaDatabaseQueries.selectLegalHistory +
          database.saatvaDatabaseQueries.selectAllConsentRecords +
          database.saatvaDatabaseQueries.selectSmartPreference
    }
  }

  public override fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) {
    // trimMargin strips everything up to and including the leading pipe on each line before the
    // SQL reaches the driver.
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
    notifyQueries(-647217877) {
      database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  public override fun deleteBackup(backup_id: String) {
    driver.execute(2133623453, """DELETE FROM backup_metadata WHERE backup_id = ?""", 1) {
          bindString(1, backup_id)
        }
    notifyQueries(2133623453) {
      // selectBackupBlobRef is notified only on delete. Insert leaves it out, so observers of it
      // refresh when a backup row goes but not when one is added.
      database.saatvaDatabaseQueries.selectBackupBlobRef +
          database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  public override fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  ) {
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
    notifyQueries(-1606372761) {
      database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  public override fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long,
  ) {
    driver.execute(1206195101, """INSERT INTO conversation_participant_devices(conversation_id, user_id, device_id, position) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(1, conversation_id)
          bindString(2, user_id)
          bindString(3, device_id)
          bindLong(4, position)
        }
    notifyQueries(1206195101) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  public override fun deleteConversationParticipants(conversation_id: String) {
    driver.execute(-1613879330, """DELETE FROM conversation_participants WHERE conversation_id = ?""",
        1) {
          bindString(1, conversation_id)
        }
    notifyQueries(-1613879330) {
      // Removing participants also notifies the device query, even though this statement deletes
      // only from conversation_participants. To clear the device rows,
      // deleteConversationParticipantDevices must be called as well.
      database.saatvaDatabaseQueries.selectConversationParticipantDevices +
          database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  public override fun deleteConversationParticipantDevices(conversation_id: String) {
    driver.execute(-54464536, """DELETE FROM conversation_participant_devices WHERE conversation_id = ?""",
        1) {
          bindString(1, conversation_id)
        }
    notifyQueries(-54464536) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  public override fun insertIdentityRef(purpose: String) {
    driver.execute(-1608605396, """INSERT INTO protected_identity_refs(purpose) VALUES (?)""", 1) {
          bindString(1, purpose)
        }
    notifyQueries(-1608605396) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  public override fun advanceIdentityGeneration(generation: Long, purpose: String) {
    // This sets status back to 'LIVE' along with the new generation, so a ref marked 'WIPED'
    // becomes live again. Every row with this purpose is updated.
    driver.execute(-639876280, """UPDATE protected_identity_refs SET generation = ?, status = 'LIVE' WHERE purpose = ?""",
        2) {
          bindLong(1, generation)
          bindString(2, purpose)
        }
    notifyQueries(-639876280) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  public override fun wipeIdentityRef(purpose: String) {
    // This only marks the ref as wiped. The row stays, so generation and purpose remain readable
    // through selectIdentityRef.
    driver.execute(1584282334, """UPDATE protected_identity_refs SET status = 'WIPED' WHERE purpose = ?""",
        1) {
          bindString(1, purpose)
        }
    notifyQueries(1584282334) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  public override fun deleteLegacyIdentity(purpose: String) {
    driver.execute(554758530, """DELETE FROM identity_keys WHERE purpose = ?""", 1) {
          bindString(1, purpose)
        }
    notifyQueries(554758530) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
          database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  public override fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
  ) {
    // INSERT OR IGNORE keeps the first expiry for a conflicting key, so a repeat put cannot change
    // it. Only shortenMessageExpiry can lower an expiry that is already stored.
    driver.execute(-1594469221, """INSERT OR IGNORE INTO message_expiry(message_id, peer_device_id, expires_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, message_id)
          bindString(2, peer_device_id)
          bindLong(3, expires_at)
        }
    notifyQueries(-1594469221) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  public override fun shortenMessageExpiry(expires_at: Long?, message_id: String) {
    // MIN only ever moves expires_at earlier, never later. If the bound value is null, SQLite's
    // scalar MIN returns NULL and the column is set to null.
    driver.execute(405090629, """UPDATE message_expiry SET expires_at = MIN(expires_at, ?) WHERE message_id = ?""",
        2) {
          bindLong(1, expires_at)
          bindString(2, message_id)
        }
    notifyQueries(405090629) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }
}
