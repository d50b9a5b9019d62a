/*
 * Declares the serializable set of signalling action values.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable enum class SignalAction { OFFER, ACCEPT, REJECT, CANCEL, CONNECTED, RECONNECT, END, FAIL }
