package com.daldato.ui.window

/**
 * Chat-style master/detail split: a fixed conversations list on the left and the
 * open-conversation pane filling the rest. Pure functions, no Compose.
 */
object PaneLayout {
    /** Below this content width only one pane is shown at a time. */
    const val TWO_PANE_MIN_WIDTH: Float = 900f

    /** List pane width bounds; the default width is a fraction of the content width. */
    const val LIST_MIN_WIDTH: Float = 300f
    const val LIST_MAX_WIDTH: Float = 420f
    /**
     * Example: a content width of 1000 gives 360; 700 gives 252, which is raised to 300; 1400
     * gives 504, which is capped at 420.
     */
    private const val LIST_FRACTION = 0.36f

    /** How far a drag may push the divider before the detail pane is crushed. */
    const val LIST_DRAG_MAX_WIDTH: Float = 560f
    /** Minimum width the detail (conversation) pane keeps. */
    const val DETAIL_MIN_WIDTH: Float = 360f

    /** Two-pane layout applies once the window is wide enough. */
    fun isTwoPane(contentWidthDp: Float): Boolean = contentWidthDp >= TWO_PANE_MIN_WIDTH

    /**
     * Width of the conversations list pane, clamped so the chat pane keeps a
     * usable share of even a narrow window.
     */
    fun listPaneWidth(contentWidthDp: Float): Float =
        (contentWidthDp * LIST_FRACTION).coerceIn(LIST_MIN_WIDTH, LIST_MAX_WIDTH)

    /**
     * Clamp a requested (dragged) divider position so the conversations list keeps
     * LIST_MIN_WIDTH and the detail pane keeps DETAIL_MIN_WIDTH, given the two-pane
     * [contentWidthDp]. When the window is narrower than that combined floor, the
     * list keeps its minimum and the detail pane absorbs the rest.
     */
    fun clampListWidth(requestedDp: Float, contentWidthDp: Float): Float {
        // Example: at a width of 900, min(560, 900 − 360) = 540. At 600 the value would be 240,
        // which is raised to 300.
        val hardMax = minOf(LIST_DRAG_MAX_WIDTH, contentWidthDp - DETAIL_MIN_WIDTH)
            .coerceAtLeast(LIST_MIN_WIDTH)
        // Because hardMax is never below LIST_MIN_WIDTH, coerceIn gets a valid range even in
        // narrow windows.
        return requestedDp.coerceIn(LIST_MIN_WIDTH, hardMax)
    }
}
