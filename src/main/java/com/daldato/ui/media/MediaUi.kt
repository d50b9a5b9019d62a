package com.daldato.ui.media

import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.UploadStatus
import kotlin.ranges.coerceIn

/**
 * Presentation-layer media reference, built from the domain [MediaRef] for the shared UI.
 */
data class MediaUi(
    val id: String,
    val type: MediaType,
    val mimeType: String,
    val sizeBytes: Long,
    val width: Int?,
    val height: Int?,
    val durationMs: Long?,
    val uploadStatus: UploadStatus,
) {
    /** Aspect clamped to [0.5, 2.0]; 4:3 when the size is unknown or not positive. */
    val boundedAspect: Float
        get() = if (width != null && height != null && width > 0 && height > 0) {
            (width.toFloat() / height.toFloat()).coerceIn(0.5f, 2.0f)
        } else {
            // Fallback 4:3 applies when either side is null, zero or negative; a 4000x1000 image
            // clamps from 4.0 to 2.0.
            4f / 3f
        }

    /** Short file-type label (e.g. "PDF") derived from the MIME subtype, max 8 chars. */
    val typeLabel: String
        get() = mimeType
            .substringAfter('/', "")
            .substringBefore(';')
            .substringAfterLast('.')
            .uppercase()
            .take(8)

    /**
     * Example label: "application/vnd.ms-excel" gives "MS-EXCEL", and "text/plain; charset=utf-8"
     * gives "PLAIN"; a MIME type without '/' gives "".
     */
    companion object {
        // Copies fields one-to-one, unwrapping the media id to its raw string value.
        fun from(ref: MediaRef): MediaUi = MediaUi(
            id = ref.mediaId.value,
            type = ref.type,
            mimeType = ref.mimeType,
            sizeBytes = ref.sizeBytes,
            width = ref.width,
            height = ref.height,
            durationMs = ref.durationMs,
            uploadStatus = ref.uploadStatus,
        )
    }
}
