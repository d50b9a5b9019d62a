package com.daldato.shared.services

/** A video frame with its pixels in BGRA byte order. */
class CallVideoFrame(val width: Int, val height: Int, val bgra: ByteArray)
