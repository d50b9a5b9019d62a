/*
 * Adapts a lazily looked-up ModelWorkspace to the Vaya chat, memory and message-intelligence UI
 * interfaces. Each call asks the workspace lambda afresh, and a null workspace becomes an
 * unavailable result instead of an exception. Personas cross the boundary as enum names, and
 * failures become fixed strings through vayaFailureText. Quota reads during load and send feed the
 * allowance flow that the UI observes.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.internal.StabilityInferred
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.ui.chats.CatchUpResult
import com.daldato.ui.chats.IntelligenceResult
import com.daldato.ui.chats.MessageIntelligence
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.toAccountLanguage
import com.daldato.ui.onboarding.toAppLanguage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Converts the UI persona to the shared domain persona by enum names. A missing language falls
 *  back to English and is bridged through the `ui/onboarding` language mapping. */
fun VayaPersona.domain(): ModelPersona = ModelPersona(
    name = name,
    identity = identity.name,
    ageRange = ageRange.name,
    relationship = relationship.name,
    personality = personality.map { it.name }.toSet(),
    style = style.name,
    expression = expression.name,
    language = (language ?: AppLanguage.ENGLISH).toAccountLanguage(),
    memory = memory.name,
)

/**
 * This is the inverse of domain(). Each string goes through valueOf, so a name that no UI enum has
 * throws IllegalArgumentException, and the language has no English fallback here.
 */
fun ModelPersona.ui(): VayaPersona = VayaPersona(
    name = name,
    identity = VayaIdentity.valueOf(identity),
    ageRange = VayaAgeRange.valueOf(ageRange),
    relationship = VayaRelationship.valueOf(relationship),
    personality = personality.map(VayaPersonality::valueOf).toSet(),
    style = VayaConversationStyle.valueOf(style),
    expression = VayaExpression.valueOf(expression),
    language = language.toAppLanguage(),
    memory = VayaMemoryPreference.valueOf(memory),
)

/** Fixed user-facing copy per failure class; provider internals never reach the user. */
internal fun vayaFailureText(reason: ModelFailure?): String = when (reason) {
    ModelFailure.CAPACITY, ModelFailure.IN_PROGRESS -> Strings.vaya_reply_busy
    ModelFailure.INVALID_REQUEST -> Strings.vaya_reply_declined
    // ALREADY_PROCESSED shares the generic failure copy. A null reason, UNAVAILABLE and any other
    // unlisted reason fall to the else branch; that includes ALLOWANCE_EXHAUSTED, which send
    // handles before calling here.
    ModelFailure.TIMEOUT, ModelFailure.PROVIDER_FAILURE, ModelFailure.RETRY_EXHAUSTED,
    ModelFailure.ALREADY_PROCESSED -> Strings.vaya_reply_failed
    else -> Strings.vaya_reply_unavailable
}

/**
 * The workspace lambda runs on every operation rather than being captured once. report only
 * receives the one-line VAYA_SEND outcome from send.
 */
class GovernedModelUiAdapter(
    private val report: (String) -> Unit = {},
    private val workspace: () -> ModelWorkspace?,
) : VayaService, VayaMemoryStore, MessageIntelligence {
    // Stays Unknown until a quota read succeeds; a failed quota read leaves the last value in
    // place.
    private val quota = MutableStateFlow<VayaAllowance>(VayaAllowance.Unknown)

    override val allowance: StateFlow<VayaAllowance> = quota.asStateFlow()
    override val supportsEdit: Boolean = true

    private fun unavailable() = VayaResult.Unavailable(Strings.vaya_reply_unavailable)

    // Paid accounts and unlimited free accounts show no remaining count.
    private fun update(value: ModelQuota) {
        // Branch order matters: entitlement wins, so a non-free account with zero remaining still
        // shows Paid. For a free account, remaining 3 gives Remaining(3), while 0 or a negative
        // count gives Exhausted.
        quota.value = when {
            value.entitlement != ModelEntitlement.FREE -> VayaAllowance.Paid
            value.unlimited -> VayaAllowance.Unknown
            value.remainingFreeUserMessages <= 0 -> VayaAllowance.Exhausted
            else -> VayaAllowance.Remaining(value.remainingFreeUserMessages)
        }
    }

    // A missing workspace (null) and a failed Result both become the generic unavailable text, and
    // the failure reason is dropped.
    private fun ui(result: Result<Unit>?): VayaResult =
        if (result?.isSuccess == true) VayaResult.Done else unavailable()

    override suspend fun load(): Result<Pair<VayaPersona, List<VayaLine>>> {
        val port = workspace() ?: return Result.failure(ModelException(ModelFailure.UNAVAILABLE))
        // Quota is read before the snapshot; a failed quota read is ignored and does not fail the
        // load.
        port.quota().getOrNull()?.let { update(it) }
        return port.snapshot().map { value ->
            value.persona.ui().let { persona -> persona to value.history.map { VayaLine(it.fromUser, it.text) } }
        }
    }

    override suspend fun send(text: String, mode: VayaMode, temporary: Boolean, persona: VayaPersona): VayaReply {
        val port = workspace() ?: return VayaReply.Unavailable(Strings.vaya_reply_unavailable).also {
            report("VAYA_SEND result=NO_WORKSPACE")
        }
        val result = port.send(text, mode.name, temporary, persona.domain())
        // Logs only the outcome, never the message text: OK, the ModelFailure name, or ERROR: plus
        // the exception's simple class name for anything else.
        val logResult = if (result.isSuccess) "OK" else {
            val exception = result.exceptionOrNull()
            (exception as? ModelException)?.reason?.name ?: "ERROR:${exception?.javaClass?.simpleName}"
        }
        report("VAYA_SEND result=$logResult")
        // Quota is refreshed after failures too, so a send rejected for allowance still updates
        // the counter. On success, the quota carried in the reply is applied afterwards and wins.
        port.quota().getOrNull()?.let { update(it) }
        val value = result.getOrNull()
        return if (value == null) {
            // Allowance exhaustion gets its own reply, so the UI can react to it instead of
            // showing failure text.
            if ((result.exceptionOrNull() as? ModelException)?.reason == ModelFailure.ALLOWANCE_EXHAUSTED) {
                VayaReply.AllowanceExhausted
            } else {
                VayaReply.Unavailable(vayaFailureText((result.exceptionOrNull() as? ModelException)?.reason))
            }
        } else {
            update(value.quota)
            VayaReply.Message(value.answer.text)
        }
    }

    // A fixed list, not read from the workspace.
    override suspend fun offers(): List<VayaOffer> = listOf(
        VayaOffer(VayaOffer.Kind.DAY_PASS, null),
        VayaOffer(VayaOffer.Kind.SUBSCRIPTION, null),
    )

    // Always returns the paid-unavailable copy without touching the workspace.
    override suspend fun purchase(offer: VayaOffer): VayaResult.Unavailable =
        VayaResult.Unavailable(Strings.vaya_paid_unavailable)

    override suspend fun deleteConversation(): VayaResult = ui(workspace()?.deleteConversation())

    override suspend fun savePersona(persona: VayaPersona): VayaResult = ui(workspace()?.savePersona(persona.domain()))

    // Reads the same snapshot as load but keeps only its memories, and does not refresh the quota.
    override suspend fun entries(): Result<List<VayaMemoryEntry>> {
        val port = workspace() ?: return Result.failure(ModelException(ModelFailure.UNAVAILABLE))
        return port.snapshot().map { value -> value.memories.map { VayaMemoryEntry(it.id, it.text) } }
    }

    override suspend fun remember(text: String): VayaResult = ui(workspace()?.remember(text))

    override suspend fun edit(id: String, text: String): VayaResult = ui(workspace()?.editMemory(id, text))

    override suspend fun forget(id: String): VayaResult = ui(workspace()?.forgetMemory(id))

    // Passes the message text itself to the workspace, not a memory id.
    override suspend fun forgetMessage(text: String): VayaResult = ui(workspace()?.forgetText(text))

    override suspend fun forgetAll(): VayaResult = ui(workspace()?.forgetAllMemory())

    private suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode? = null): IntelligenceResult {
        // Any failure, including a missing workspace, collapses to the single intel_unavailable
        // message. target is null except for translation.
        val value = workspace()?.selected(feature, text, target)?.getOrNull()
        return if (value == null) IntelligenceResult.Unavailable(Strings.intel_unavailable)
        else IntelligenceResult.Text(value.answer.text)
    }

    override suspend fun explain(text: String): IntelligenceResult = selected(ModelFeature.EXPLAIN, text)

    override suspend fun translate(text: String, target: AppLanguage): IntelligenceResult =
        selected(ModelFeature.TRANSLATE, text, target.toAccountLanguage())

    // Returns fixed unavailable copy without consulting the workspace.
    override suspend fun catchMeUp(conversationId: ConversationId): CatchUpResult.Unavailable =
        CatchUpResult.Unavailable(Strings.intel_unavailable)
}
