/*
 * Keeps a device-local search index of messages, attachment names, conversations, contacts,
 * communities and call transcripts inside the shared local state. Each indexing path checks that
 * the local device can see the source before handing a SearchDocument, keyed by a kind-prefixed
 * id, to index, which enforces size limits and recorded deletions. A query normalizes text,
 * rechecks every stored entry against its source, drops entries that fail, and ranks the remaining
 * matches.
 */
package com.daldato.shared.services

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.text.Normalizer
import java.util.Locale

/**
 * A null groupDirectory makes every group conversation fail the membership checks, while a null
 * communityDirectory falls back to the main state store.
 */
class PrivateSearchService(
    private val state: LocalServiceStore, private val repositories: RepositoriesImpl,
    private val trust: DeviceTrustService, private val expiry: MessageExpiryService, private val messaging: ApplicationMessagingService,
    private val groupDirectory: GroupDirectory? = null, private val communityDirectory: LocalServiceStore? = null
) {
    /**
     * NFKC plus root-locale lowercasing makes compatibility forms and case compare equal
     * regardless of device locale, so fullwidth "ＡＢ" and "ab" both normalize to "ab".
     */
    private fun normalize(value: String) = Normalizer.normalize(value, Normalizer.Form.NFKC).lowercase(Locale.ROOT)
    private fun local() = trust.requireActive(trust.localDevice)
    // Loads the conversation and requires the local device to be a participant (and a current member for groups).
    private suspend fun conversation(id: String): Conversation { val c = checkNotNull(repositories.getById(ConversationId(id)).getOrThrow()); require(c.participants.any { it.deviceIds.contains(trust.localDevice) }); if (c.type == ConversationType.GROUP) require(groupDirectory?.get(id)?.members?.containsKey(trust.localDevice) == true); return c }
    /**
     * The text limit is on the raw text, and the 2,000-entry cap counts all kinds together.
     */
    internal fun index(document: SearchDocument, sourceSender: DeviceId? = null) { local(); require(document.text.length <= 16_000); state.transaction { s ->
        // Messages whose deletion has been recorded must not be indexed again.
        if (document.kind in setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT) && sourceSender != null) require(s.deletions.values.none { it.message.value == document.source && it.conversation.value == document.conversation && it.originalSender == sourceSender })
        // At 2,000 entries, re-indexing an existing id such as "message:42" still replaces it, but
        // any new id is rejected.
        require(s.search.size < 2_000 || s.search.containsKey(document.id)); s.search[document.id] = document } }

    suspend fun indexMessage(id: MessageId) = result {
        // Visibility is checked before the message is read, and deleted or expired messages are
        // refused.
        local(); val m = checkNotNull(repositories.getById(id).getOrThrow()); conversation(m.conversationId.value); require(m.deletedAt == null && !expiry.expired(id)); val text = messaging.read(id).getOrThrow()
        // Attachment payloads are refused here so the raw payload is never indexed;
        // indexAttachment indexes only its name and MIME type.
        if (text.startsWith("saatva-attachment-v1:")) throw IllegalArgumentException("Use attachment metadata indexing")
        index(SearchDocument("message:${id.value}", SearchKind.MESSAGE, id.value, m.conversationId.value, text), m.senderDeviceId)
    }
    suspend fun indexAttachment(id: MessageId) = result {
        local(); val m = checkNotNull(repositories.getById(id).getOrThrow()); conversation(m.conversationId.value); require(m.deletedAt == null && !expiry.expired(id))
        val text = messaging.read(id).getOrThrow(); require(text.startsWith("saatva-attachment-v1:"))
        // Any decoding failure is rethrown with a generic message rather than the parser's own
        // message.
        val ref = try { serviceJson.decodeFromString(AttachmentReference.serializer(), text.removePrefix("saatva-attachment-v1:")) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
        // The indexed text is at most 120 name characters, a space and at most 80 MIME characters,
        // so a missing name leaves only the space and the MIME type.
        index(SearchDocument("document:${id.value}", SearchKind.DOCUMENT, id.value, m.conversationId.value, ref.displayName.orEmpty().take(120) + " " + ref.mime.take(80)), m.senderDeviceId)
    }
    suspend fun indexGroupMessage(id: MessageId, groups: GroupMessagingService) = result {
        // Only the conversation check runs here; the deletion check in index still applies through
        // value.sender.
        val value = groups.read(id.value).getOrThrow(); conversation(value.group)
        index(SearchDocument("message:${id.value}", SearchKind.MESSAGE, id.value, value.group, value.text), value.sender)
    }
    fun indexCommunity(id: String) = runCatching { val owner = local().userId
        val store = communityDirectory ?: state
        val c = checkNotNull(store.transaction { it.communities[id] })
        // Community membership is keyed by user id, not device id.
        require(c.members.containsKey(owner)); index(SearchDocument("community:$id", SearchKind.COMMUNITY, id, null, c.name)) }
    fun indexTranscript(id: String) = runCatching { val own = local(); val r = checkNotNull(state.transaction { it.recordings[id] })
        // A recording without a transcript fails checkNotNull, and the joined segments are cut to
        // 16,000 characters so index accepts them.
        require(own.deviceId in r.participants); index(SearchDocument("transcript:$id", SearchKind.CALL_TRANSCRIPT, id, null, checkNotNull(r.transcript).segments.joinToString("\n") { it.text }.take(16_000))) }
    suspend fun indexMetadata() = result { val owner = local().userId; var c = 0
        // The group check repeats the membership rule of conversation() inline, so non-member
        // groups are skipped instead of failing the whole run.
        repositories.getAll().getOrThrow().filter { it.participants.any { p -> p.deviceIds.contains(trust.localDevice) } }.forEach { if (it.type != ConversationType.GROUP || groupDirectory?.get(it.conversationId.value)?.members?.containsKey(trust.localDevice) == true) { index(SearchDocument("conversation:${it.conversationId.value}", if (it.type == ConversationType.GROUP) SearchKind.GROUP else SearchKind.CONVERSATION, it.conversationId.value, it.conversationId.value, it.title.orEmpty())); c++ } }
        // c counts every document written, conversations and contacts together.
        repositories.getAllContacts().getOrThrow().filter { it.ownerUserId == owner }.forEach { index(SearchDocument("contact:${it.contactId.value}", SearchKind.CONTACT, it.contactId.value, null, it.displayName)); c++ }; c }
    suspend fun query(query: String, limit: Int = 20, conversations: Set<String>? = null) = result {
        local(); require(query.length in 1..200 && limit in 1..50); val needle = normalize(query)
        // Validation runs on this copied list outside the transaction.
        val documents = state.transaction { it.search.values.toList() }; val results = mutableListOf<PrivateSearchResult>(); val invalid = mutableListOf<String>()
        documents.forEach { d ->
            if (conversations != null && d.conversation !in conversations) return@forEach
            // Entries whose source is gone or no longer visible to this device are dropped from the index.
            val valid = when (d.kind) {
                // A message stays valid only if it exists, is not deleted or expired, and no
                // deletion record matches its id, sender and conversation together.
                SearchKind.MESSAGE, SearchKind.DOCUMENT -> repositories.getById(MessageId(d.source)).getOrThrow()?.let { it.deletedAt == null && !expiry.expired(it.messageId) && state.transaction { s -> s.deletions.values.none { del -> del.message == it.messageId && del.originalSender == it.senderDeviceId && del.conversation == it.conversationId } } } == true
                SearchKind.CONTACT -> repositories.getById(ContactId(d.source)).getOrThrow()?.ownerUserId == local().userId
                SearchKind.COMMUNITY -> (communityDirectory ?: state).transaction { it.communities[d.source] }?.members?.containsKey(local().userId) == true
                SearchKind.CALL_TRANSCRIPT -> state.transaction { it.recordings[d.source] }?.let { local().deviceId in it.participants && it.transcript != null } == true
                else -> repositories.getById(ConversationId(d.source)).getOrThrow() != null
            } && (d.conversation?.let { runCatching { conversation(it) }.isSuccess } ?: true)
            if (!valid) { invalid += d.id; return@forEach }
            val normalized = normalize(d.text)
            // With needle "ab", text "ab" scores 3, "abc" scores 2 and "cab" scores 1; the snippet
            // uses the first 240 characters of the original text.
            if (normalized.contains(needle)) results += PrivateSearchResult(d.id, d.kind, d.source, d.text.take(240), if (normalized == needle) 3 else if (normalized.startsWith(needle)) 2 else 1) }
        // Stale entries are removed in one transaction after the scan, so they never appear in
        // results.
        state.transaction { s -> invalid.forEach { s.search.remove(it) } }
        // Ties on score are ordered by id, which keeps the order stable before truncating to
        // limit.
        results.sortedWith(compareByDescending<PrivateSearchResult> { it.score }.thenBy { it.id }).take(limit)
    }
    fun clear() { local(); state.transaction { it.search.clear() } }
}
