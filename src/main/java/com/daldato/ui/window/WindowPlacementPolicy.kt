package com.daldato.ui.window

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Resolves where the main window opens and how large it is, from the saved state
 * plus the current monitors, keeping the window both on-screen and a usable size.
 */
@StabilityInferred(parameters = 1)
internal object WindowPlacementPolicy {
    const val PREFERRED_WIDTH = 1280
    const val PREFERRED_HEIGHT = 860
    const val MIN_WIDTH = 720
    const val MIN_HEIGHT = 520
    private const val WIDTH_FRACTION = 0.85
    private const val HEIGHT_FRACTION = 0.88

    /** Minimum size, capped to the area so the window is never bigger than its screen. */
    fun minimumSize(area: WorkArea): Pair<Int, Int> =
        Pair(MIN_WIDTH.coerceAtMost(area.width), MIN_HEIGHT.coerceAtMost(area.height))

    /** Default size on a given area: the preferred size, kept within screen and above min. */
    fun defaultSize(area: WorkArea): Pair<Int, Int> {
        val (minW, minH) = minimumSize(area)
        // Width is the preferred width, capped at 85% of the area, raised to the minimum, then
        // capped at the full area. On a 1000-wide area: min(1280, 850) = 850; 850 is at least 720;
        // result 850.
        val w = PREFERRED_WIDTH.coerceAtMost((area.width * WIDTH_FRACTION).toInt())
            .coerceAtLeast(minW).coerceAtMost(area.width)
        // Same rule with 88% of height. On a 700-high area: min(860, 616) = 616, raised to the
        // minimum 520 stays 616.
        val h = PREFERRED_HEIGHT.coerceAtMost((area.height * HEIGHT_FRACTION).toInt())
            .coerceAtLeast(minH).coerceAtMost(area.height)
        return Pair(w, h)
    }

    /** Centers a `width × height` window on the work area. */
    fun centered(area: WorkArea, width: Int, height: Int): WindowBounds {
        // Clamping first keeps the offsets non-negative, so the window never starts left of or
        // above the area.
        val w = width.coerceAtMost(area.width)
        val h = height.coerceAtMost(area.height)
        return WindowBounds(
            x = area.x + (area.width - w) / 2,
            y = area.y + (area.height - h) / 2,
            width = w,
            height = h,
        )
    }

    /**
     * Chooses the window geometry for an open. [areas] is the current monitor
     * configuration; [active] is the area to fall back to.
     *
     * Off-screen / degenerate saved bounds re-center instead of placing the window
     * beyond every visible area. The decision is a pure function of its inputs; it
     * never reads the display.
     */
    fun place(
        areas: List<WorkArea>,
        active: WorkArea,
        saved: SavedWindow?,
    ): Placement {
        // Zero or negative saved sizes are treated as nothing saved and get the default placement.
        if (saved != null && saved.bounds.width > 0 && saved.bounds.height > 0) {
            for (area in areas) {
                // The first area that fully holds the saved bounds is used; bounds spanning two
                // monitors fall through to re-centering.
                if (area.contains(saved.bounds)) {
                    val (minW, minH) = minimumSize(area)
                    val b = saved.bounds
                    if (b.width >= minW && b.height >= minH) {
                        return Placement(b, saved.maximized, minW, minH)
                    }
                }
            }
            // No monitor holds the saved window at a usable size: re-center on the
            // active area at its size, clamped so it still fits there, above the minimum.
            val (minW, minH) = minimumSize(active)
            // Safe for coerceIn because the minimum is already capped at the area size, so min
            // never exceeds max.
            val w = saved.bounds.width.coerceIn(minW, active.width)
            val h = saved.bounds.height.coerceIn(minH, active.height)
            return Placement(centered(active, w, h), saved.maximized, minW, minH)
        }
        val (w, h) = defaultSize(active)
        val (minW, minH) = minimumSize(active)
        // A fresh default placement never opens maximized.
        return Placement(centered(active, w, h), false, minW, minH)
    }
}
