/*
 * Serializable enum of the five attachment categories that AttachmentHeader's kind field can hold.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class AttachmentKind { IMAGE, VIDEO, DOCUMENT, AUDIO, VOICE }
