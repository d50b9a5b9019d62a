/*
 * Serializable single-flag setting saying whether change discovery is enabled.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class ChangeDiscovery(val enabled: Boolean)
