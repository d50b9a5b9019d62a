/*
 * Immutable five-value record; the data class derives equality, hashing and copy from every
 * property.
 */
package com.daldato.shared.data.db

public data class Backup_metadata(
    public val backup_id: String,
    public val created_at: Long,
    public val device_id: String,
    public val size_bytes: Long,
    public val version: Long,
) {
    /**
     * trimMargin strips everything up to each '|', so each field prints on its own line.
     */
    public override fun toString(): String = """
    |Backup_metadata [
    |  backup_id: $backup_id
    |  created_at: $created_at
    |  device_id: $device_id
    |  size_bytes: $size_bytes
    |  version: $version
    |]
    """.trimMargin()
}
