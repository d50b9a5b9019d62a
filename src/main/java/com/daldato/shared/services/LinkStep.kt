/*
 * Lists the three serializable steps that tag each LinkFrame.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class LinkStep { CHALLENGE, PROOF, REGISTRY }
