/*
 * Serializable enum that separates two-party conversations from group conversations.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ConversationType {
    ONE_TO_ONE,
    GROUP
}
