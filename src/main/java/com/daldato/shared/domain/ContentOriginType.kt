/*
 * Serializable enum marking content as user-authored, AI-assisted or AI-generated.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ContentOriginType {
    USER_AUTHORED,
    AI_ASSISTED,
    AI_GENERATED,
}
