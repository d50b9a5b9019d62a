/*
 * Turns the three backupUsers column values into a BackupUsers, for use with
 * BackupUsersCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers

/**
 * Default mapping function for the backupUsers query.
 */
internal object BackupUsersMapper : (String, String, String) -> BackupUsers {
    override fun invoke(user_id: String, phone_number_hash: String, display_name: String): BackupUsers {
        // Arguments pass through unchanged, in column order.
        return BackupUsers(user_id, phone_number_hash, display_name)
    }
}
