package com.daldato.ui.calls

/** One committed transcript turn. */
data class AppTranscriptLine(val fromSelf: Boolean, val atMs: Long, val text: String, val language: String)
