package com.daldato.ui.vaya

import com.daldato.ui.localization.Strings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The safe default: no conversation traffic, no fabricated reply, no
 * promised balance — only honest states. [allowance] stays `Unknown`, so
 * paid options are never shown.
 */
object UnavailableVayaService : VayaService {
    /**
     * Nothing ever writes this flow, so collectors see `Unknown` for the life of the process and
     * paid options stay hidden.
     */
    private val state = MutableStateFlow<VayaAllowance>(VayaAllowance.Unknown)
    override val allowance: StateFlow<VayaAllowance> = state.asStateFlow()

    override suspend fun send(
        text: String,
        mode: VayaMode,
        temporary: Boolean,
        persona: VayaPersona,
    ): VayaReply = VayaReply.Unavailable(Strings.vaya_unavailable)

    /**
     * Returns empty rather than failing, so a purchase screen shows no offers instead of an error.
     */
    override suspend fun offers(): List<VayaOffer> = emptyList()

    /**
     * Each operation returns its own specific reason string, which vayaResultMessage shows in
     * place of any success wording.
     */
    override suspend fun purchase(offer: VayaOffer): VayaResult =
        VayaResult.Unavailable(Strings.vaya_paid_unavailable)

    override suspend fun deleteConversation(): VayaResult =
        VayaResult.Unavailable(Strings.vaya_unavailable)

    override suspend fun savePersona(persona: VayaPersona): VayaResult =
        VayaResult.Unavailable(Strings.vaya_personalize_unsaved)
}
