/*
 * Enumerates the four client platforms, serializable with kotlinx.serialization.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Client platform. */
@Serializable
public enum class Platform {
    ANDROID,
    IOS,
    DESKTOP_JVM,
    WEB,
}
