/*
 * Plain enum of six connection phases; no transitions are enforced here.
 */
package com.daldato.shared.domain

enum class MediaConnectionPhase {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED
}
