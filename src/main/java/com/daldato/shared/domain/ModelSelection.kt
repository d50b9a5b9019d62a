/*
 * Holds a text alongside an optional MessageId, and can be converted to and from serialized form.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelSelection(val message: MessageId?, val text: String)
