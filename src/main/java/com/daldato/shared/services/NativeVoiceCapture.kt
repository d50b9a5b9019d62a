/*
 * Closeable voice capture: start, stop and cancel each suspend and return a Result, only stop
 * yields EncodedVoice, and state publishes the current VoiceCaptureState.
 */
package com.daldato.shared.services

import java.io.Closeable

import kotlinx.coroutines.flow.StateFlow

interface NativeVoiceCapture : Closeable {
    val state: StateFlow<VoiceCaptureState>
    suspend fun start(): Result<Unit>
    suspend fun stop(): Result<EncodedVoice>
    suspend fun cancel(): Result<Unit>
}
