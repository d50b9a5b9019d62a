/*
 * Serializable set of assisted text operations, from summarizing to translating.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class CognitiveCapability { SUMMARIZE, CONTEXT_SEARCH, COMMITMENTS, FOLLOW_UP, REPLY, TRANSLATE }
