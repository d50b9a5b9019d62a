package com.daldato.ui.window

/** A window's position and size in screen pixels. */
data class WindowBounds(val x: Int, val y: Int, val width: Int, val height: Int)
