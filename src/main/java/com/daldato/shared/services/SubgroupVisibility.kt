/*
 * Two serializable visibility levels a subgroup can take: public or private.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class SubgroupVisibility { PUBLIC, PRIVATE }
