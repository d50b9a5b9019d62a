/*
 * Serializable deletion scope: remove for the caller only, or for everyone.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class DeleteScope {
    FOR_ME,
    FOR_EVERYONE,
}
