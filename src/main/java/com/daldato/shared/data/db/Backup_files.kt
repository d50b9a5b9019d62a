/*
 * Describes one file in a backup by its path, size and SHA-256 digest bytes.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

public data class Backup_files(
  public val backup_id: String,
  public val path: String,
  public val size: Long,
  public val sha256: ByteArray,
) {
  /**
   * contentToString prints the digest bytes instead of the array's identity.
   */
  override fun toString(): String = """
  |Backup_files [
  |  backup_id: $backup_id
  |  path: $path
  |  size: $size
  |  sha256: ${sha256.contentToString()}
  |]
  """.trimMargin()
}
