package com.daldato.shared.crypto

import java.io.ByteArrayOutputStream

/** Byte sink whose backing buffer can be zeroed before reuse. */
class SecretBuffer : ByteArrayOutputStream() { fun wipe() { buf.fill(0); reset() } }
