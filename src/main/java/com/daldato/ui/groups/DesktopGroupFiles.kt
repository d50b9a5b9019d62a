/*
 * Supplies a desktop implementation of GroupPlatformFiles to its content through a composition
 * local, using AWT file dialogs. Dialogs, file reads and writes run on the IO dispatcher, and
 * callbacks run back in the composition's coroutine scope. Picked photos are decoded under a pixel
 * ceiling, downscaled and re-encoded as JPEG, while other files keep their bytes with a sanitized
 * name and probed MIME type. The avatar preview goes through the same bounded read-and-scale path.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.ui.components.Avatar
import java.awt.Color
import java.awt.FileDialog
import java.awt.Frame
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 4 MiB, or 4,194,304 bytes; a picked file must be between 1 byte and this size, inclusive.
 */
private const val PICK_LIMIT = 4 * 1024 * 1024
/**
 * Ceiling on width times height: 8000x5000 passes at exactly 40,000,000, while 8001x5000 is
 * rejected.
 */
private const val MAX_PIXELS = 40_000_000L

@Composable
fun DesktopGroupFilesHost(content: @Composable () -> Unit) {
    val scope = rememberCoroutineScope()
    val host = remember {
        object : GroupPlatformFiles {
            override fun choose(photo: Boolean, result: (Result<GroupPickedFile>) -> Unit) {
                scope.launch {
                    val picked = withContext(Dispatchers.IO) { pick(photo) }
                    // A cancelled dialog yields null, so the callback is never called on cancel;
                    // read or decode errors arrive as a failed Result.
                    if (picked != null) result(picked)
                }
            }

            override fun save(file: GroupPickedFile, result: (Result<Unit>) -> Unit) {
                scope.launch {
                    val target = withContext(Dispatchers.IO) { dialog(FileDialog.SAVE, file.name) }
                    // The file contents are wiped whether or not the user picked a destination.
                    if (target == null) { file.bytes.fill(0); return@launch }
                    val written = withContext(Dispatchers.IO) { runCatching { Files.write(target.toPath(), file.bytes) } }
                    // Files.write failures are caught by runCatching above, so the buffer is
                    // zeroed after every write attempt.
                    file.bytes.fill(0)
                    // Maps the Result of the written path to Unit while keeping any write failure.
                    result(written.map {})
                }
            }

            @Composable
            override fun Picture(bytes: ByteArray, modifier: Modifier) {
                // Decoding reruns only when a different array is passed, and is capped at 512
                // pixels on the longer side; a failed decode falls back to the group avatar.
                val image = remember(bytes) { decodeBounded(bytes, 512) }
                if (image != null) Image(image, null, modifier.clip(CircleShape), contentScale = ContentScale.Crop)
                else Avatar("Group", modifier, isGroup = true)
            }
        }
    }
    CompositionLocalProvider(LocalGroupFiles provides host, content = content)
}

private fun dialog(mode: Int, suggestedName: String? = null): File? {
    val picker = FileDialog(null as Frame?, "", mode)
    if (suggestedName != null) picker.file = suggestedName
    picker.isVisible = true
    // Both name and folder must be present; cancelling leaves the name null.
    val name = picker.file ?: return null
    val folder = picker.directory ?: return null
    return File(folder, name)
}

private fun pick(photo: Boolean): Result<GroupPickedFile>? {
    val source = dialog(FileDialog.LOAD) ?: return null
    return runCatching {
        // Length is checked before reading, and again on the bytes actually read.
        require(source.isFile && source.length() in 1..PICK_LIMIT.toLong())
        val original = source.readBytes()
        require(original.isNotEmpty() && original.size <= PICK_LIMIT)
        if (photo) {
            try {
                GroupPickedFile(reencodeJpeg(original, 1024), "image/jpeg", "group-photo.jpg")
            } finally {
                // The original bytes are zeroed even if re-encoding throws; only the JPEG copy is
                // returned.
                original.fill(0)
            }
        } else {
            // Drops slashes, backslashes and control characters, then caps the name at 120
            // characters, so "a/b.txt" becomes "ab.txt".
            val safeName = source.name.filter { it != '/' && it != '\\' && !it.isISOControl() }.take(120).ifBlank { "Attachment" }
            val mime = Files.probeContentType(source.toPath()) ?: "application/octet-stream"
            GroupPickedFile(original, mime, safeName)
        }
    }
}

private fun readBounded(bytes: ByteArray): BufferedImage {
    ImageIO.createImageInputStream(ByteArrayInputStream(bytes)).use { input ->
        val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull() ?: error("Not an image")
        try {
            reader.input = input
            val width = reader.getWidth(0)
            val height = reader.getHeight(0)
            // Dimensions come from the header, so oversized images fail before pixels are decoded;
            // the Long product avoids Int overflow.
            require(width > 0 && height > 0 && width.toLong() * height <= MAX_PIXELS)
            return reader.read(0)
        } finally {
            reader.dispose()
        }
    }
}

private fun scaled(image: BufferedImage, maxSide: Int): BufferedImage {
    // Scale is capped at 1.0, so images are never enlarged: 4000x3000 with 1024 gives 0.256 and
    // 1024x768.
    val scale = minOf(1.0, maxSide.toDouble() / maxOf(image.width, image.height))
    val width = maxOf(1, (image.width * scale).toInt())
    val height = maxOf(1, (image.height * scale).toInt())
    val target = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val graphics = target.createGraphics()
    try {
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        // The target has no alpha channel, so transparent areas are filled white.
        graphics.drawImage(image, 0, 0, width, height, Color.WHITE, null)
    } finally {
        graphics.dispose()
    }
    return target
}

private fun reencodeJpeg(bytes: ByteArray, maxSide: Int): ByteArray {
    val output = ByteArrayOutputStream()
    // Fails if ImageIO finds no JPEG writer.
    check(ImageIO.write(scaled(readBounded(bytes), maxSide), "jpg", output))
    return output.toByteArray()
}

private fun decodeBounded(bytes: ByteArray, maxSide: Int): ImageBitmap? =
    runCatching { scaled(readBounded(bytes), maxSide).toComposeImageBitmap() }.getOrNull()
