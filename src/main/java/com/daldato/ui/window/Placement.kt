package com.daldato.ui.window

/**
 * What a saved geometry resolves to against the current screens: the window
 * [bounds], whether it is [maximized], and its minimum size.
 */
data class Placement(
    val bounds: WindowBounds,
    val maximized: Boolean,
    val minWidth: Int,
    val minHeight: Int,
)
