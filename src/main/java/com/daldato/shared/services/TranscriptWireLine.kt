package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * One serialized transcript line at [atMs]. [language] is optional and empty when unknown.
 */
@Serializable
private data class TranscriptWireLine(val atMs: Long, val text: String, val language: String = "")
