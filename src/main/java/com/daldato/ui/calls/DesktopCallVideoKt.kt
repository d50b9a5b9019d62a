/*
 * Wraps a frame's BGRA pixel bytes in a Skia raster image and converts it for Compose.
 */
@file:JvmName("DesktopCallVideoKt")

package com.daldato.ui.calls

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.daldato.shared.services.CallVideoFrame
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

/**
 * The row stride is the width times 4 bytes per pixel, so a frame 640 pixels wide gives 2560.
 * Alpha is treated as opaque.
 */
fun CallVideoFrame.toImageBitmap(): ImageBitmap =
    Image
        .makeRaster(
            ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.OPAQUE),
            bgra,
            width * 4,
        ).toComposeImageBitmap()
