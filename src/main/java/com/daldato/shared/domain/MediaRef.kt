/*
 * Holds the stored details of one media item in a conversation as a serializable value: blob and
 * thumbnail locations, content hash, optional dimensions, upload status and key.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Because sha256 is a ByteArray, the generated equals and hashCode compare that array by
 * reference, not by contents, so copies with equal bytes in separate arrays differ.
 */
@Serializable
data class MediaRef(
  val mediaId: MediaId,
  val conversationId: ConversationId,
  val messageId: MessageId?,

  val type: MediaType,
  val mimeType: String,
  val sizeBytes: Long,
  val sha256: ByteArray,

  val encryptedBlobUri: String,
  val thumbnailUri: String?,

  val width: Int?,
  val height: Int?,
  val durationMs: Long?,

  val uploadedAt: Instant,
  val uploadStatus: UploadStatus,

  val encryptionKey: String,
)
