package com.daldato.ui.icons

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/** Resolve a raster slot name (e.g. "pin") to a Painter, or null if this platform has no such slot. */
fun interface RasterIconLoader {
    /**
     * Composable so implementations can use composition-bound resource loaders; returning null
     * selects the vector fallback.
     */
    @Composable fun painter(name: String): Painter?
}
