package com.daldato.ui.layout

/**
 * A window-size class derived from the window width in dp.
 *
 * Breakpoints: 600/840/1200 dp.
 */
enum class WidthClass {
    COMPACT,    // < 600dp  — bottom bar
    MEDIUM,     // 600–839
    EXPANDED,   // 840–1199
    LARGE,      // ≥ 1200dp — rail expanded by default
    ;

    /** Only compact windows use the bottom bar. */
    val usesBottomBar: Boolean get() = this == COMPACT

    /** The navigation rail starts expanded only in the Large class. */
    val railExpandedByDefault: Boolean get() = this == LARGE

    companion object {
        /**
         * Each bound is exclusive, so exactly 600 gives MEDIUM, 840 EXPANDED and 1200 LARGE; any
         * lower width, including negatives, falls to COMPACT.
         */
        fun fromWidth(widthDp: Float): WidthClass = when {
            widthDp < 600f -> COMPACT
            widthDp < 840f -> MEDIUM
            widthDp < 1200f -> EXPANDED
            else -> LARGE
        }
    }
}
