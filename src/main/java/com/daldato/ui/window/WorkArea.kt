package com.daldato.ui.window

/** A screen's usable area in screen pixels (the screen bounds minus its insets). */
data class WorkArea(val x: Int, val y: Int, val width: Int, val height: Int) {
    /** True when [b] lies wholly inside this area. */
    fun contains(b: WindowBounds): Boolean =
        b.x >= x && b.y >= y && b.x + b.width <= x + width && b.y + b.height <= y + height
}
