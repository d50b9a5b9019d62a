package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Initial setup choice for an account. */
@Serializable
enum class SetupChoice {
    /**
     * Names are the serialized form of this choice, so renaming a constant changes stored or sent
     * values.
     */
    RECOMMENDED,
    CUSTOM,
}
