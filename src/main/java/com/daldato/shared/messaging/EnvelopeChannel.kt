/*
 * Serializable set of channel categories that an envelope can be tagged with.
 */
package com.daldato.shared.messaging

import kotlinx.serialization.Serializable

@Serializable
enum class EnvelopeChannel {
    CHAT, SYNC, SIGNAL, RECEIPT, GROUP, MEDIA, DELETION, LINK
}
