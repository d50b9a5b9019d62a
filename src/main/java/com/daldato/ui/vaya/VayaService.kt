package com.daldato.ui.vaya

import kotlinx.coroutines.flow.StateFlow

/**
 * The single boundary the presentation layer asks Vaya through.
 */
interface VayaService {
    /** Loads the companion and her thread. Fails by default. */
    suspend fun load(): Result<Pair<VayaPersona, List<VayaLine>>> =
        Result.failure(IllegalStateException("Unavailable"))

    /** The answer allowance, read live. */
    val allowance: StateFlow<VayaAllowance>

    /** Sends a prompt and returns the reply —
     *  [VayaReply.AllowanceExhausted] when the included answers are spent,
     *  [VayaReply.Unavailable] when Vaya cannot be reached. */
    suspend fun send(
        text: String,
        mode: VayaMode,
        temporary: Boolean,
        persona: VayaPersona,
    ): VayaReply

    /** The available purchase offers. */
    suspend fun offers(): List<VayaOffer>

    /**
     * Returns Done or Unavailable with a reason; the offer passed should come from offers().
     */
    suspend fun purchase(offer: VayaOffer): VayaResult

    /** Deletes the conversation. */
    suspend fun deleteConversation(): VayaResult

    /** Saves the personalization settings. */
    suspend fun savePersona(persona: VayaPersona): VayaResult
}
