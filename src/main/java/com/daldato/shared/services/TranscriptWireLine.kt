package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * One serialized transcript line at [atMs]. [language] is optional and empty when unknown.
 */
@Serializable
internal data class TranscriptWireLine(val stream: String = "", val sequence: Int = 0, val atMs: Long, val text: String, val language: String = "")
