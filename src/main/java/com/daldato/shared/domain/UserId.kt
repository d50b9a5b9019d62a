/*
 * Serializable inline wrapper for a user id string; unlike DeviceId it is not Comparable.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class UserId(val value: String)
