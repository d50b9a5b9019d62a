/*
 * Serializable enum of five media kinds, encoded by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MediaType {
    IMAGE,
    VIDEO,
    DOCUMENT,
    VOICE,
    THUMBNAIL
}
