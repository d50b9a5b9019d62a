/*
 * Gathers one account's users, devices, conversations, messages, contacts, calls, media
 * references, private service state and expiry entries into one record that kotlinx.serialization
 * encodes and decodes as a whole.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.UserId

import kotlinx.serialization.Serializable

/**
 * format is 2 unless a caller passes another value; signingPublicKey is kept as raw bytes.
 */
@Serializable
internal data class BackupData(
    val format: Int = 2,
    val account: UserId,
    val users: List<BackupUser>,
    val devices: List<Device>,
    val conversations: List<Conversation>,
    val messages: List<Message>,
    val contacts: List<Contact>,
    val calls: List<Call>,
    val media: List<MediaRef>,
    val privateState: LocalServiceState,
    val expiry: List<BackupExpiry>,
    val signingPublicKey: ByteArray,
)
