/*
 * Runs assistant actions over local conversations: read-only searches, model-backed
 * recommendations, confirmed replies and reminders. Recommendations and replies share
 * AssistantCommand records in the store, whose stage moves from AUTHORIZED to RECOMMENDED to
 * CONFIRMED to ACTED. So sendReply only accepts an id returned by recommend. Each store change
 * runs in its own transaction, so a failure between steps leaves the command at its last saved
 * stage.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.util.UUID

class SaatvaAssistantService(
    private val state: LocalServiceStore,
    private val cognitive: CognitiveApplicationService,
    private val search: PrivateSearchService,
    private val messaging: ApplicationMessagingService,
    private val trust: DeviceTrustService,
    private val now: () -> Long
) {
    /** Discovery operations are read-only searches. */
    suspend fun find(operation: AssistantOperation, query: String, scope: Set<String>): Result<List<PrivateSearchResult>> = result {
        trust.requireActive(trust.localDevice)
        // Scope must name one to five conversations, so an empty set or six entries is rejected.
        require(scope.isNotEmpty() && scope.size <= 5)
        require(operation in setOf(
            AssistantOperation.FIND_SAID,
            AssistantOperation.FIND_DOCUMENT,
            AssistantOperation.DECISION,
            AssistantOperation.FOLLOW_UP_CALLS
        ))
        // Only FIND_DOCUMENT narrows the hits to documents; the other allowed operations keep
        // every result kind.
        search.query(query, conversations = scope).getOrThrow().filter { operation != AssistantOperation.FIND_DOCUMENT || it.kind == com.daldato.shared.services.SearchKind.DOCUMENT }
    }

    /** Reasoning returns a durable, unapplied recommendation. */
    suspend fun recommend(operation: AssistantOperation, grant: String, targetLanguage: String? = null): Result<Pair<String, CognitiveOutput>> = result {
        val capability = when (operation) {
            AssistantOperation.SUMMARIZE -> CognitiveCapability.SUMMARIZE
            AssistantOperation.TRANSLATE -> CognitiveCapability.TRANSLATE
            AssistantOperation.COMMITMENTS -> CognitiveCapability.COMMITMENTS
            else -> error("Unsupported reasoning request")
        }
        val id = UUID.randomUUID().toString()
        // The record is saved before the model call, so a failed execute leaves it at AUTHORIZED,
        // a stage sendReply refuses.
        state.transaction { it.commands[id] = AssistantCommand(id, operation, grant, AssistantStage.AUTHORIZED) }
        val output = cognitive.execute(grant, capability, targetLanguage = targetLanguage).getOrThrow()
        state.transaction { it.commands[id] = it.commands.getValue(id).copy(stage = AssistantStage.RECOMMENDED) }
        id to output
    }

    /** The confirmed command id doubles as the outgoing message id. */
    suspend fun sendReply(command: String, peer: DeviceId, conversation: ConversationId, text: String, confirmed: Boolean): Result<MessageId> = result {
        require(confirmed)
        trust.requireActive(trust.localDevice)
        state.transaction { s ->
            val current = checkNotNull(s.commands[command])
            // CONFIRMED is accepted so a reply whose send failed can be retried, and the retry
            // reuses the same MessageId.
            require(current.stage == AssistantStage.RECOMMENDED || current.stage == AssistantStage.CONFIRMED)
            s.commands[command] = current.copy(stage = AssistantStage.CONFIRMED)
        }
        val id = messaging.send(peer, conversation, text, MessageId(command)).getOrThrow()
        // Once ACTED, the command fails the stage check above, so it cannot send a second reply.
        state.transaction { it.commands[command] = it.commands.getValue(command).copy(stage = AssistantStage.ACTED) }
        id
    }

    /** Stores a reminder for an existing message. */
    suspend fun remind(message: MessageId, dueAt: Long, text: String, confirmed: Boolean): Result<String> = result {
        // All three must hold, so a 201-character text or a dueAt equal to now() is rejected.
        require(confirmed && dueAt > now() && text.length in 1..200)
        trust.requireActive(trust.localDevice)
        // The reminder is stored only if the messaging service returns a non-null message for this
        // id.
        require(messaging.message(message).getOrThrow() != null)
        val id = UUID.randomUUID().toString()
        state.transaction { it.reminders[id] = Reminder(id, message, dueAt, text) }
        id
    }
}
