/*
 * Serializable model access tiers; renaming a constant changes its encoding.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ModelEntitlement { FREE, DAY_PASS, MONTHLY }
