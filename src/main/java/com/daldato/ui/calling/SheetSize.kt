package com.daldato.ui.calling

/** In-call sheet sizes. */
internal enum class SheetSize { HALF, FULL }
