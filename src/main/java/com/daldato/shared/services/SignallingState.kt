/*
 * Lists the nine states a SignallingCall carries in its state field.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Constants encode by name, so renaming one changes the serialized form.
 */
@Serializable
enum class SignallingState {
    OUTGOING,
    INCOMING,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    REJECTED,
    CANCELLED,
    ENDED,
    FAILED,
}
