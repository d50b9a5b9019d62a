/*
 * Turns an image file into a re-encoded, size-limited PNG or JPEG on the IO dispatcher and returns
 * it as a Result. The file's bytes are read once into memory, and the header is probed so
 * dimensions are checked before any pixels are decoded. The image is then downscaled into a fresh
 * raster and written with the writer for the policy's format. Nested finally blocks release the
 * reader, images and writer innermost first, and zero the input bytes. Validation failures become
 * INVALID_INPUT, other exceptions become STORAGE_FAILURE, and cancellation is rethrown.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.PreparedImage
import com.daldato.shared.domain.PreparedImageFormat

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException

import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import javax.imageio.stream.MemoryCacheImageInputStream
import javax.imageio.stream.MemoryCacheImageOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WindowsImagePreparation : LocalImagePreparation {
    /**
     * Cancellation is rethrown rather than wrapped so the coroutine still cancels, and
     * CommunicationsException passes through unchanged.
     */
    override suspend fun prepare(file: File, policy: ImagePreparationPolicy): Result<PreparedImage> = try { Result.success(withContext(Dispatchers.IO) {
        // The raw bytes are zeroed in the outer finally whether decoding succeeds or fails.
        val bytes = boundedImageInput(file); try {
            MemoryCacheImageInputStream(ByteArrayInputStream(bytes)).use { input ->
                val readers = ImageIO.getImageReaders(input); require(readers.hasNext()); val reader = readers.next()
                try {
                    // The reader is chosen from the content, not the file extension, so a renamed
                    // file still has to be PNG or JPEG.
                    require(reader.formatName.lowercase() in setOf("png", "jpeg", "jpg")); reader.setInput(input); val width = reader.getWidth(0); val height = reader.getHeight(0)
                    // The pixel count is multiplied as a Long so large headers cannot overflow Int
                    // before being compared with maxPixels.
                    require(width > 0 && height > 0 && width.toLong() * height <= policy.maxPixels); val decoded = reader.read(0)
                    try {
                        // The scale never exceeds 1, so images are only shrunk: 4000x3000 with
                        // maxDimension 1000 gives 0.25, so 1000x750. A 5000x1 image would round
                        // its height to 0, so it is raised to 1.
                        val scale = minOf(1.0, policy.maxDimension.toDouble() / maxOf(width, height)); val outWidth = (width * scale).toInt().coerceAtLeast(1); val outHeight = (height * scale).toInt().coerceAtLeast(1)
                        // JPEG output is refused for any source with alpha rather than flattening
                        // it.
                        require(!(policy.format == PreparedImageFormat.JPEG && decoded.colorModel.hasAlpha()))
                        val buffered = BufferedImage(outWidth, outHeight, if (policy.format == PreparedImageFormat.PNG) BufferedImage.TYPE_INT_ARGB else BufferedImage.TYPE_INT_RGB)
                        try {
                            buffered.createGraphics().apply { try { setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR); drawImage(decoded, 0, 0, outWidth, outHeight, null) } finally { dispose() } }
                            // The lowercased enum name serves as both the ImageIO format name and
                            // the MIME subtype, such as "png" giving "image/png".
                            val formatName = policy.format.name.lowercase(); val writers = ImageIO.getImageWritersByFormatName(formatName); require(writers.hasNext()); val writer = writers.next(); val output = SensitiveImageOutput()
                            try {
                                // For JPEG, jpegQuality is read as a percent, so 85 becomes
                                // compression quality 0.85.
                                MemoryCacheImageOutputStream(output).use { stream ->
                                    writer.output = stream; val params = writer.defaultWriteParam; if (policy.format == PreparedImageFormat.JPEG) { params.compressionMode = ImageWriteParam.MODE_EXPLICIT; params.compressionQuality = policy.jpegQuality / 100f }
                                    writer.write(null, IIOImage(buffered, null, null), params); stream.flush()
                                }
                                PreparedImage(output.toByteArray(), "image/$formatName", outWidth, outHeight)
                            } finally { writer.dispose(); output.close() }
                        } finally { buffered.flush() }
                    } finally { decoded.flush() }
                } finally { reader.dispose() }
            }
        } finally { bytes.fill(0) }
    }) } catch (e: CancellationException) { throw e } catch (e: CommunicationsException) { Result.failure(e) } catch (e: IllegalArgumentException) { Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT)) } catch (e: Exception) { Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE)) }
}
