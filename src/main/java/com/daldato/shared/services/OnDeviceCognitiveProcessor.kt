/*
 * Single suspending step that maps a CognitiveRequest to a CognitiveOutput.
 */
package com.daldato.shared.services

interface OnDeviceCognitiveProcessor {
    suspend fun process(request: CognitiveRequest): CognitiveOutput
}
