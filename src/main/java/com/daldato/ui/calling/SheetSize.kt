package com.daldato.ui.calling

/** In-call sheet sizes. */
private enum class SheetSize { HALF, FULL }
