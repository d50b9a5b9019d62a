/*
 * Serializable request body carrying a single push installation string.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PushInstallationRequest(val installation: String)
