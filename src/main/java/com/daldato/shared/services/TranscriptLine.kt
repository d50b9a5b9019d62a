package com.daldato.shared.services

/// One transcript line with its time, text and language. `fromSelf` tells whether the
/// line came from this device.
data class TranscriptLine(
    val fromSelf: Boolean,
    val atMs: Long,
    val text: String,
    val language: String,
)
