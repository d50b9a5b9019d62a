/*
 * Relay delivery states, sent over the wire as their ordinal byte.
 */
package com.daldato.shared.messaging

enum class RelayStatus { SENT, DELIVERED }
