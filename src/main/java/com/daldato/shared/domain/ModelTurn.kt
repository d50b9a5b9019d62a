/*
 * One serializable conversation turn: whether the user wrote it, and its text.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelTurn(val fromUser: Boolean, val text: String)
