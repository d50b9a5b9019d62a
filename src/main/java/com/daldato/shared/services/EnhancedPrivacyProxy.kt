/*
 * Contract exposing retention and training flags and a suspending request processor that may
 * return null.
 */
package com.daldato.shared.services

interface EnhancedPrivacyProxy {
    val zeroRetention: Boolean
    val noTraining: Boolean
    suspend fun processMinimized(request: CognitiveRequest): CognitiveOutput?
}
