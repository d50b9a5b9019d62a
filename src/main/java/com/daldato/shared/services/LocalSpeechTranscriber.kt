package com.daldato.shared.services

interface LocalSpeechTranscriber {
    /**
     * Whether transcription is executed by a local engine on the device.
     */
    val runsOnDevice: Boolean
    /**
     * A null return means no transcript was produced.
     */
    suspend fun transcribe(audio: ByteArray, mime: String): Transcript?
}
