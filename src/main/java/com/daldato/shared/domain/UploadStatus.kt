package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Stored as its ordinal; media_refs.upload_status defaults to 0, PENDING.
 */
@Serializable
enum class UploadStatus { PENDING, UPLOADING, COMPLETE, FAILED }
