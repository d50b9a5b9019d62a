package com.daldato.shared.crypto

import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Length-prefixed wire fields: an int32 size followed by the bytes.
 *
 * Encodes through a wipeable buffer; the returned copy belongs to the caller, who zeroes it.
 */
fun encodeFields(block: (DataOutputStream) -> Unit): ByteArray {
    // The buffer is wiped in the finally block even when block throws, so partly written field
    // bytes never outlive the call.
    val buffer = SecretBuffer()
    try {
        DataOutputStream(buffer).also(block).flush()
        return buffer.toByteArray()
    } finally { buffer.wipe() }
}

fun DataOutputStream.field(bytes: ByteArray) { writeInt(bytes.size); write(bytes) }

/**
 * The extension above compiles to the same JVM signature, a static field(DataOutputStream,
 * byte[]), so this overload needs its own JVM name.
 */
@JvmName("writeField")
fun field(output: DataOutputStream, bytes: ByteArray) = output.field(bytes)

/** Reads one field, refusing a size above max or beyond the bytes left. */
fun DataInputStream.field(max: Int): ByteArray {
    val size = readInt()
    // A negative size, or one above what available() reports, fails before the array is allocated.
    require(size in 0..max && size <= available())
    return ByteArray(size).also(::readFully)
}

/**
 * Same JVM signature clash as writeField: the extension reader is also a static
 * field(DataInputStream, int).
 */
@JvmName("readField")
fun field(input: DataInputStream, max: Int): ByteArray = input.field(max)
