/*
 * Serializable set of five outcomes that record how a call ended.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class CallEndReason {
    NORMAL,
    REJECTED,
    MISSED,
    FAILED,
    TRANSFERRED,
}
