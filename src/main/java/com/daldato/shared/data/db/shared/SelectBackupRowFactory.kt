/*
 * Builds a Backup_metadata row from the five column values, matching the mapper signature of
 * SelectBackupCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Backup_metadata

internal object SelectBackupRowFactory : Function5<String, Long, String, Long, Long, Backup_metadata>
    {
  /**
   * backup_id_ is forwarded as the first constructor argument; order must match Backup_metadata.
   */
  override fun invoke(
    backup_id_: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ): Backup_metadata = Backup_metadata(backup_id_,
      created_at,
      device_id,
      size_bytes,
      version)
}
