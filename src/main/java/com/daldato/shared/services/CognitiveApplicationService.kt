/*
 * Runs cognitive processing over a user's messages and transcripts, but only under short-lived,
 * scoped grants. authorize validates a scope and stores a grant in the shared service store.
 * revoke flags a stored grant, and execute checks the mode, the device, the grant and the inputs
 * before assembling a character-capped context. In ENHANCED mode execute masks emails and phone
 * numbers in that context. It then sends the request to the on-device or enhanced processor and
 * re-reads the grant and mode afterwards, so a revoke or mode switch made mid-run still fails the
 * call.
 */
package com.daldato.shared.services

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConversationType
import java.util.UUID

class CognitiveApplicationService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val repositories: RepositoriesImpl,
    private val messaging: ApplicationMessagingService,
    private val expiry: MessageExpiryService,
    private val now: () -> Long,
    private val local: OnDeviceCognitiveProcessor? = null,
    private val enhanced: EnhancedPrivacyProxy? = null,
    private val groups: GroupMessagingService? = null
) {
    /**
     * execute reads this at the start and compares it again after processing, so changing it
     * aborts in-flight requests.
     */
    var mode: CognitiveMode = CognitiveMode.OFF
        set(value) { trust.requireActive(trust.localDevice); field = value }
    fun authorize(
        capability: CognitiveCapability,
        scope: ContextScope,
        enhancedAllowed: Boolean,
        confirmed: Boolean
    ): Result<String> = runCatching {
        require(confirmed)
        trust.requireActive(trust.localDevice)
        // Messages and transcripts together must number 1 to 20, so 18 messages plus 5 transcripts
        // fails.
        require(
            scope.messages.size + scope.transcripts.size in 1..20 &&
                scope.transcripts.size <= 5 &&
                scope.conversations.size <= 5 &&
                scope.maxCharacters in 1..2048
        )
        // execute rejects any message whose conversation is not listed, so messages without
        // conversations could never be read.
        require(scope.messages.isEmpty() || scope.conversations.isNotEmpty())
        ContextGrant(
            UUID.randomUUID().toString(), capability, scope, enhancedAllowed,
            Math.addExact(now(), 5 * 60_000L)
        ).also {
            state.transaction { service ->
                require(service.cognitiveGrants.size < 100)
                service.cognitiveGrants[it.id] = it
            }
        }.id
    }
    fun revoke(id: String) {
        trust.requireActive(trust.localDevice)
        state.transaction {
            // Revoking keeps the entry and flags it; an unknown id is silently ignored.
            it.cognitiveGrants[id]?.let { grant -> it.cognitiveGrants[id] = grant.copy(revoked = true) }
        }
    }
    suspend fun execute(
        grantId: String,
        capability: CognitiveCapability,
        query: String? = null,
        targetLanguage: String? = null
    ): Result<CognitiveOutput> = result {
        check(mode != CognitiveMode.OFF) { "Cognitive processing disabled" }
        trust.requireActive(trust.localDevice)
        val grant = checkNotNull(state.transaction { it.cognitiveGrants[grantId] })
        require(!grant.revoked && now() < grant.expiresAt && grant.capability == capability)
        require(query == null || query.length <= 200)
        require(targetLanguage == null || Regex("[A-Za-z-]{2,20}").matches(targetLanguage))
        if (mode == CognitiveMode.ENHANCED) require(grant.enhancedAllowed && enhanced != null && enhanced.zeroRetention && enhanced.noTraining)
        // Stays null outside ON_DEVICE, which routes the request to the enhanced processor below.
        val processor = if (mode == CognitiveMode.ON_DEVICE) local ?: error("On-device engine unavailable") else null
        val context = buildString {
            // Sorting makes the context order independent of the scope's set order.
            for (id in grant.scope.messages.sortedBy { it.value }) {
                val message = checkNotNull(repositories.getById(id).getOrThrow())
                require(grant.scope.conversations.contains(message.conversationId) && message.deletedAt == null && !expiry.expired(id))
                val conversation = checkNotNull(repositories.getById(message.conversationId).getOrThrow())
                require(conversation.participants.any { trust.localDevice in it.deviceIds })
                val body = if (conversation.type == ConversationType.GROUP) {
                    (groups ?: error("Group context adapter required")).read(id.value).getOrThrow().text
                } else messaging.read(id).getOrThrow()
                // One budget covers all parts: with maxCharacters 10, a 7-character body plus
                // newline leaves 2 for the next.
                val remaining = grant.scope.maxCharacters - length
                if (remaining <= 0) break
                append(body.take(remaining))
                if (length < grant.scope.maxCharacters) append('\n')
            }
            // Transcripts draw on the remainder left by messages and are appended without a
            // separator.
            for (transcriptId in grant.scope.transcripts.sorted()) {
                val recording = checkNotNull(state.transaction { it.recordings[transcriptId] })
                require(trust.localDevice in recording.participants)
                val text = checkNotNull(recording.transcript).segments.joinToString("\n") { it.text }
                val remaining = grant.scope.maxCharacters - length
                if (remaining <= 0) break
                append(text.take(remaining))
            }
        }
        val minimized = if (mode == CognitiveMode.ENHANCED) context
            .replace(Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"), "[email]")
            .replace(Regex("\\+?[0-9][0-9 ()-]{7,}[0-9]"), "[phone]")
        else context
        val request = CognitiveRequest(capability, minimized, query, targetLanguage)
        val requestMode = mode
        val output = processor?.process(request)
            ?: checkNotNull((enhanced ?: error("Required value was null.")).processMinimized(request))
        // The grant may have been revoked or the mode changed while processing ran.
        val post = checkNotNull(state.transaction { it.cognitiveGrants[grantId] })
        require(!post.revoked && now() < post.expiresAt && mode == requestMode)
        // Empty or oversized output fails the whole call.
        require(output.text.length in 1..16_000)
        output
    }
}
