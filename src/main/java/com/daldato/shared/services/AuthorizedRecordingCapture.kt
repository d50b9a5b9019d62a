package com.daldato.shared.services

/**
 * Starts and stops a recording for a call; [stop] returns the captured bytes.
 */
interface AuthorizedRecordingCapture {
    /**
     * Both functions suspend, so they can only be called from a coroutine.
     */
    suspend fun start(callId: String)
    suspend fun stop(callId: String): ByteArray
}
