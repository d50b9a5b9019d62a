/*
 * Serializable record holding a group's id, name, revision, epoch, distribution bytes and
 * ciphertext, with a default purpose tag.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Purpose may be absent from decoded input and then takes its default value.
 */
@Serializable
internal data class GroupPacket(
    val purpose: String = "saatva-group-v1",
    val id: String,
    val group: String,
    val revision: Long,
    val epoch: String,
    val distribution: ByteArray,
    val ciphertext: ByteArray,
)
