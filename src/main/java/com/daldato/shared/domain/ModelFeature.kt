/*
 * Serializable set of four model features, encoded by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ModelFeature { VAYA, EXPLAIN, TRANSLATE, CATCH_ME_UP }
