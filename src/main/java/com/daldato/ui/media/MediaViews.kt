/*
 * Renders one media attachment in Compose by choosing a layout from its media type: a visual
 * layout for images, thumbnails and video, a document card, or a voice row. Each layout also shows
 * StateLine, which reports the upload state. Preview images come from an optional MediaLoader
 * supplied through LocalMediaLoader; if no loader is provided, or it gives no painter, a
 * placeholder icon and text are shown instead. Nothing here plays or downloads media: every play
 * or download button only passes a localized message to onUnavailable, and the caller decides how
 * to show it. Byte sizes are shown in 1024-based units through formatBytes.
 */
package com.daldato.ui.media

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.UploadStatus
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Defaults to null, so screens with no provider still compose and VisualMedia falls back to its
 * placeholder. Because this is a static local, changing the provided loader recomposes the whole
 * subtree below the provider, not only the composables that read it.
 */
val LocalMediaLoader = staticCompositionLocalOf<MediaLoader?> { null }

@Composable
fun MediaAttachment(
    media: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // IMAGE and THUMBNAIL share the non-video layout. Any other type renders nothing at all, not
    // even the upload state line.
    when (media.type) {
        MediaType.IMAGE, MediaType.THUMBNAIL -> VisualMedia(media, false, onUnavailable, modifier)
        MediaType.VIDEO -> VisualMedia(media, true, onUnavailable, modifier)
        MediaType.DOCUMENT -> DocumentMedia(media, onUnavailable, modifier)
        MediaType.VOICE -> VoiceMedia(media, onUnavailable, modifier)
        else -> Unit
    }
}

@Composable
private fun VisualMedia(
    media: MediaUi,
    video: Boolean,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    val loader = LocalMediaLoader.current
    // A null painter, whether from a missing loader or from preview itself, selects the
    // placeholder branch below. preview is called again on every recomposition of this function.
    val painter = loader?.preview(media)
    // For example, a video of 5,242,880 bytes with a duration gives the video string, then ", "
    // and size_mb with n = 5, then ", " and the formatted duration. Without durationMs, the last
    // part is dropped.
    val label = ((if (video) Strings.video else Strings.photo) +
        ", " + formatBytes(media.sizeBytes) +
        (media.durationMs?.let { ", ${UiFormat.duration(it)}" } ?: ""))
    Column(
        modifier = modifier.widthIn(max = 320.dp),
    ) {
        // The width is capped at 320dp by the enclosing Column, and heightIn caps the height at
        // 360dp before aspectRatio applies boundedAspect. The clip comes before the background so
        // that the rounded corners also cut the background. The semantics label here is the only
        // description, because the image inside passes a null one.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
                .aspectRatio(media.boundedAspect)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .semantics { contentDescription = label },
            contentAlignment = Alignment.Center,
        ) {
            if (painter != null) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.padding(12.dp),
                ) {
                    // A failed upload shows the broken-image icon even for a video. Otherwise the
                    // icon follows the video flag.
                    SaatvaIcon(
                        if (media.uploadStatus == UploadStatus.FAILED) AppIcon.ImageBroken
                        else if (video) AppIcon.FileVideo else AppIcon.FileImage,
                        contentDescription = null,
                        size = 40.dp,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        Strings.media_preview_unavailable,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Box draws later children on top, so the play button and the duration badge sit over
            // either the preview or the placeholder.
            if (video) {
                Surface(
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.72f),
                    modifier = Modifier.align(Alignment.Center),
                ) {
                    IconButton(
                        onClick = { onUnavailable(Strings.media_playback_unavailable) },
                    ) {
                        SaatvaIcon(
                            AppIcon.Play,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.inverseOnSurface,
                        )
                    }
                }
                // The first padding leaves a margin from the corner. Clip and background then
                // shape the badge, and the last padding spaces the text inside it.
                media.durationMs?.let {
                    Text(
                        UiFormat.duration(it),
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.72f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
        }
        // Placed under the preview box, so the upload state appears below the media rather than
        // over it.
        StateLine(media)
    }
}

@Composable
private fun DocumentMedia(
    media: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
        modifier = modifier.widthIn(min = 200.dp, max = 320.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(10.dp),
        ) {
            SaatvaIcon(AppIcon.FileDocument, contentDescription = null, size = 36.dp)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The type label is appended after a middle dot only when it is non-empty.
                // Otherwise just the document string is shown.
                Text(
                    Strings.document + (if (media.typeLabel.isNotEmpty()) " \u00b7 ${media.typeLabel}" else ""),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(formatBytes(media.sizeBytes), style = MaterialTheme.typography.labelSmall)
                StateLine(media)
            }
            // The download button does not fetch anything. It only reports the unavailable message
            // to the caller.
            IconButton(onClick = { onUnavailable(Strings.media_unavailable) }) {
                SaatvaIcon(AppIcon.Download, contentDescription = null)
            }
        }
    }
}

@Composable
private fun VoiceMedia(
    media: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.widthIn(min = 220.dp, max = 320.dp),
    ) {
        IconButton(onClick = { onUnavailable(Strings.media_playback_unavailable) }) {
            SaatvaIcon(AppIcon.Play, contentDescription = null)
        }
        Column(modifier = Modifier.weight(1f)) {
            // This playback-unavailable message is always shown, whatever the upload state.
            Text(
                Strings.media_playback_unavailable,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Shows the formatted duration when durationMs is present, and the voice message
                // label otherwise. The Row's SpaceBetween arrangement pushes the state line to the
                // far end.
                Text(
                    media.durationMs?.let(UiFormat::duration) ?: Strings.voice_message,
                    style = MaterialTheme.typography.labelSmall,
                )
                StateLine(media)
            }
        }
        Spacer(Modifier.width(4.dp))
        SaatvaIcon(AppIcon.Waveform, contentDescription = null, size = 20.dp)
    }
}

@Composable
private fun StateLine(media: MediaUi) {
    // Only PENDING, UPLOADING and FAILED draw anything. COMPLETE and any other status draw nothing
    // and take up no space. The spinner gets no progress value, so it stays indeterminate.
    when (media.uploadStatus) {
        UploadStatus.PENDING -> Text(Strings.media_queued, style = MaterialTheme.typography.labelSmall)
        UploadStatus.UPLOADING -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                strokeWidth = 2.dp,
                modifier = Modifier.size(12.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(Strings.media_uploading, style = MaterialTheme.typography.labelSmall)
        }
        UploadStatus.FAILED -> Text(
            Strings.media_upload_failed,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall,
        )
        UploadStatus.COMPLETE -> Unit
        else -> Unit
    }
}

/**
 * Thresholds are checked from largest to smallest, and integer division truncates the result. For
 * example, 1536 bytes gives size_kb with n = 1, and 1,048,575 gives n = 1023 in KB rather than 1
 * MB. Zero and negative values fall through to the plain bytes string. The count is inserted by
 * replacing "{n}", so a template without that placeholder shows no number.
 */
fun formatBytes(bytes: Long): String = when {
    bytes >= 1024L * 1024L * 1024L -> Strings.size_gb.replace("{n}", (bytes / (1024L * 1024L * 1024L)).toString())
    bytes >= 1024L * 1024L -> Strings.size_mb.replace("{n}", (bytes / (1024L * 1024L)).toString())
    bytes >= 1024L -> Strings.size_kb.replace("{n}", (bytes / 1024L).toString())
    else -> Strings.size_bytes.replace("{n}", bytes.toString())
}
