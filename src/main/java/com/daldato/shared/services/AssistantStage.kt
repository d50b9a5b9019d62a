package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** How far a command has progressed. */
@Serializable
enum class AssistantStage {
    AUTHORIZED,

    RETRIEVED,

    RECOMMENDED,

    CONFIRMED,

    ACTED,
}
