/*
 * Serializable enum of five media states; renaming a constant changes its serialized name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MediaState {
    AUDIO_ON,
    AUDIO_OFF,
    VIDEO_ON,
    VIDEO_OFF,
    HELD
}
