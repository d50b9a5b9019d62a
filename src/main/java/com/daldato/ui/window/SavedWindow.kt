package com.daldato.ui.window

/** The persisted shape of the main window. */
data class SavedWindow(val bounds: WindowBounds, val maximized: Boolean)
