/*
 * Serializable kinds of content a group can carry.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class GroupContentKind {
    TEXT,
    REACTION,
    ATTACHMENT,
    AVATAR
}
