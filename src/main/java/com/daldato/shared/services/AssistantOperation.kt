/*
 * Lists assistant command kinds, serialized by constant name, so renaming a constant changes the
 * wire format.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** The enumerated assistant operations. */
@Serializable
enum class AssistantOperation {
    FIND_SAID,

    FIND_DOCUMENT,

    DECISION,

    FOLLOW_UP_CALLS,

    SUMMARIZE,

    TRANSLATE,

    COMMITMENTS,
}
