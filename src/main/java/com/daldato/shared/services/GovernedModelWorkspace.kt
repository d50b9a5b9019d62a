/*
 * Keeps one device's model assistant workspace: a persona, up to 32 memories and a conversation
 * history, all read and written through LocalServiceStore transactions. Every public call first
 * runs through active, which checks device trust and turns any non-cancellation exception into an
 * UNAVAILABLE failure. send holds the mutex, reads a snapshot, builds an invocation from recent
 * turns and optional memories, calls the backend, and on success appends the exchange to in-memory
 * temporary history or stored history. retry, temporaryHistory and previousTemporary are shared
 * between send and deleteConversation, so both hold the mutex.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelMemory
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.ModelSelection
import com.daldato.shared.domain.ModelTurn
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID
import java.util.concurrent.CancellationException

class GovernedModelWorkspace(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val device: DeviceId,
    private val backend: GovernedModelBackend
) : ModelWorkspace {
    private val mutex = Mutex()
    private var temporaryHistory: List<ModelTurn> = emptyList()
    private var previousTemporary: Boolean? = null

    /**
     * The trust check runs before action, so an inactive device never reaches the store. A failed
     * require also ends up as UNAVAILABLE, since IllegalArgumentException is an Exception.
     */
    private fun <T> active(action: () -> T): Result<T> = try {
        trust.requireActive(device)
        Result.success(action())
    } catch (c: CancellationException) {
        throw c
    } catch (_: Exception) {
        Result.failure(ModelException(ModelFailure.UNAVAILABLE))
    }

    override suspend fun snapshot(): Result<ModelWorkspaceSnapshot> =
        active { state.transaction { it.modelWorkspace.copy() } }

    override suspend fun savePersona(persona: ModelPersona): Result<Unit> = active {
        // A blank name or one over 80 characters is reported as UNAVAILABLE, like any other
        // failure.
        require(persona.name.isNotBlank() && persona.name.length <= 80)
        state.transaction { it.modelWorkspace = it.modelWorkspace.copy(persona = persona) }
    }

    override suspend fun remember(text: String): Result<Unit> = active {
        require(text.isNotBlank() && text.length <= 2000)
        state.transaction {
            val w = it.modelWorkspace
            // The size check comes before the duplicate check, so with 32 memories even an
            // existing text fails.
            require(w.memories.size < 32)
            // An exact duplicate text succeeds without adding an entry.
            if (w.memories.none { m -> m.text == text }) {
                it.modelWorkspace = w.copy(memories = w.memories + ModelMemory(UUID.randomUUID().toString(), text))
            }
        }
    }

    override suspend fun editMemory(id: String, text: String): Result<Unit> = active {
        require(text.isNotBlank() && text.length <= 2000)
        state.transaction {
            // An unknown id fails here, unlike forgetMemory, where it is a successful no-op.
            require(it.modelWorkspace.memories.any { m -> m.id == id })
            it.modelWorkspace = it.modelWorkspace.copy(
                memories = it.modelWorkspace.memories.map { m -> if (m.id == id) m.copy(text = text) else m }
            )
        }
    }

    override suspend fun forgetMemory(id: String): Result<Unit> = active {
        state.transaction {
            it.modelWorkspace = it.modelWorkspace.copy(memories = it.modelWorkspace.memories.filterNot { m -> m.id == id })
        }
    }

    /**
     * Removes every memory whose text matches exactly, which may be none or several.
     */
    override suspend fun forgetText(text: String): Result<Unit> = active {
        state.transaction {
            it.modelWorkspace = it.modelWorkspace.copy(memories = it.modelWorkspace.memories.filterNot { m -> m.text == text })
        }
    }

    override suspend fun forgetAllMemory(): Result<Unit> = active {
        state.transaction { it.modelWorkspace = it.modelWorkspace.copy(memories = emptyList()) }
    }

    /**
     * Clears both the stored and the temporary history and drops any pending retry id.
     */
    override suspend fun deleteConversation(): Result<Unit> = mutex.withLock { active {
        state.transaction { it.modelWorkspace = it.modelWorkspace.copy(history = emptyList()) }
        temporaryHistory = emptyList()
        retry = null
    } }
    /**
     * The empty active block only runs the trust check. A backend quota failure is passed through
     * unchanged.
     */
    override suspend fun quota(): Result<ModelQuota> =
        active { }.fold({ backend.modelQuota() }) { Result.failure(ModelException(ModelFailure.UNAVAILABLE)) }

    override suspend fun send(text: String, mode: String, temporary: Boolean, persona: ModelPersona): Result<ModelReply> = mutex.withLock {
        val workspace = snapshot().getOrElse { return Result.failure(it) }
        // previousTemporary starts as null, so the first send always resets, as does any switch
        // between temporary and stored mode.
        if (previousTemporary != temporary) {
            temporaryHistory = emptyList()
            retry = null
            previousTemporary = temporary
        }
        val base = if (temporary) temporaryHistory else workspace.history
        // Only the last 16 turns are sent. With 40 stored turns, turns 25 to 40 go out.
        val history = base.takeLast(16)
        val memories = if (temporary || persona.memory == "OFF") emptyList() else workspace.memories.map { it.text }
        // The empty id lets the comparison below match a stored retry on content alone.
        val candidate = ModelInvocation("", ModelFeature.VAYA, true, prompt = text, persona = persona, mode = mode, temporary = temporary, vayaHistory = history, explicitMemories = memories)
        // A retry of the same request keeps its earlier request id
        val invocation = retry?.takeIf { it.copy(id = "") == candidate }
            ?: candidate.copy(id = UUID.randomUUID().toString())
        // Set before the call, so if the call fails, sending the identical request again reuses
        // this id.
        retry = invocation
        val result = backend.invokeModel(invocation)
        result.onSuccess {
            // Adds the user turn (true) and the reply turn, then keeps the last 200. A base of 199
            // grows to 201, so the oldest turn is dropped.
            val next = (base + ModelTurn(true, text) + ModelTurn(false, it.answer.text)).takeLast(200)
            // Trust is checked again after the backend call. If the device was deactivated
            // meanwhile, the reply is discarded, the failure is returned and retry stays set.
            active {
                if (temporary) {
                    temporaryHistory = next
                } else {
                    state.transaction {
                        it.modelWorkspace = it.modelWorkspace.copy(persona = persona, history = next)
                    }
                }
            }.onSuccess { retry = null }.onFailure { return Result.failure(it) }
        }
        result
    }

    /**
     * Only EXPLAIN and TRANSLATE are accepted. Each call gets a fresh id and touches neither
     * history nor retry.
     */
    override suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode?): Result<ModelReply> = active { }
        .fold({
            if (feature == ModelFeature.EXPLAIN || feature == ModelFeature.TRANSLATE) backend.invokeModel(
                ModelInvocation(UUID.randomUUID().toString(), feature, true, listOf(ModelSelection(null, text)), targetLanguage = target)
            ) else Result.failure(ModelException(ModelFailure.INVALID_REQUEST))
        }) { Result.failure(ModelException(ModelFailure.UNAVAILABLE)) }
    private var retry: ModelInvocation? = null
}
