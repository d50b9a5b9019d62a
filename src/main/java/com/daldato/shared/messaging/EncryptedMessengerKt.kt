@file:JvmName("EncryptedMessengerKt")

package com.daldato.shared.messaging

import java.io.DataInputStream

// The tail is empty, an 8-byte expiry (-1 for none), or that expiry followed by a quiet marker byte.
fun readAuthenticatedChatTail(input: DataInputStream): Pair<Long?, Boolean> {
    val size = input.available()
    // Any other length is malformed and rejected.
    require(size in setOf(0, 8, 9))
    // Values below -1 are invalid; -1 maps to no expiry.
    val expiry = if (size >= 8) input.readLong().also { require(it >= -1L) }.takeUnless { it == -1L } else null
    val quiet = size == 9
    if (quiet) require(input.readUnsignedByte() == 1)
    // Guarantees nothing trails the parsed tail.
    require(input.available() == 0)
    return expiry to quiet
}

@JvmName("readAuthenticatedChatTailOf")
fun DataInputStream.readAuthenticatedChatTail(): Pair<Long?, Boolean> = readAuthenticatedChatTail(this)
