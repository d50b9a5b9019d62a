/*
 * Ten serializable tag values, encoded by name, so renaming an entry changes the serialized form.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class DeltaKind { CONVERSATION, MESSAGE, CONTACT, DELIVERY, EXPIRY, DEVICE, DELETE_MESSAGE, BLOCK_USER, SELF_MESSAGE, DELETION_STATE }
