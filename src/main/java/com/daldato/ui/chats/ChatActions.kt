package com.daldato.ui.chats

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.MessageType

/**
 * The long-press action set for a message. Ordinary messages get the
 * full set; a deleted message keeps only what still means something for a
 * tombstone — selecting it, and deleting the tombstone out of your own
 * thread.
 */
fun messageMenu(message: MessageUi): List<MessageAction> {
    // This returns before textOf is consulted, so the sender and the content of a tombstone play
    // no part in its menu.
    if (message.deleted) return listOf(MessageAction.SELECT, MessageAction.DELETE)

    val hasText = textOf(message) != null
    return buildList {
        add(MessageAction.REPLY)
        add(MessageAction.REACT)
        if (hasText) add(MessageAction.COPY)
        add(MessageAction.FORWARD)
        // Explain/Translate act on content, so they are only offered when
        // the message has text.
        if (hasText) {
            add(MessageAction.EXPLAIN)
            add(MessageAction.TRANSLATE)
        }
        add(MessageAction.SELECT)
        add(MessageAction.INFO)
        add(MessageAction.DELETE)
        // Reporting only makes sense for someone else's message.
        if (!message.fromMe) add(MessageAction.REPORT)
    }
}

/** The copyable text of a message: its caption when it carries media,
 *  otherwise its body. Null for tombstones, unresolved ciphertext, blank
 *  text and non-text messages. */
fun textOf(message: MessageUi): String? = when {
    message.deleted || message.contentUnavailable -> null
    // With media attached, only the caption counts as text, so a body alongside media is never
    // copied.
    message.media.isNotEmpty() -> message.caption?.takeIf { it.isNotBlank() }
    else -> message.text?.takeIf {
        // Non-TEXT types yield null even when a body is present.
        it.isNotBlank() && message.type == MessageType.TEXT
    }
}

/**
 * The delete options a gesture offers, in the order the sheet shows them.
 * Pure, so the policy that decides what a person may do is not left to
 * whichever Composable happens to render it.
 */
fun deleteOptions(message: MessageUi, ctx: ChatContext): List<DeleteOption> = buildList {
    add(DeleteOption(DeleteKind.FOR_ME, enabled = true))

    // A tombstone can only be removed from your own thread; no for-everyone option is added for
    // it.
    if (message.deleted) return@buildList

    if (message.fromMe) {
        add(DeleteOption(DeleteKind.FOR_EVERYONE, enabled = ctx.deleteForEveryoneAvailable))
    } else if (ctx.isGroup && ctx.viewerIsAdmin) {
        add(DeleteOption(DeleteKind.REMOVE_FOR_EVERYONE, enabled = ctx.moderationAvailable))
    }
}

/**
 * The delete options for a selection, resolved as the *intersection*: the
 * for-everyone option is only enabled if it can be honored for every selected
 * message.
 */
fun bulkDeleteOptions(messages: List<MessageUi>, ctx: ChatContext): BulkDeleteOptions {
    // An empty selection offers nothing, not even FOR_ME, and is never flagged as partial.
    if (messages.isEmpty()) return BulkDeleteOptions(emptyList(), false)

    // Each message's own policy is reused rather than recomputed, so the bulk sheet can never
    // offer more than a single long-press would.
    val perMessage = messages.map { m -> deleteOptions(m, ctx).map { it.kind }.toSet() }

    val forEveryone = setOf(DeleteKind.FOR_EVERYONE, DeleteKind.REMOVE_FOR_EVERYONE)
    // True only when each message's own option list carries one of the two for-everyone kinds. A
    // single tombstone or another person's message outside admin moderation makes this false.
    val everyoneHonored = perMessage.all { kinds -> kinds.any { it in forEveryone } }
    val everyoneOffered = perMessage.any { kinds -> kinds.any { it in forEveryone } }

    val options = buildList {
        add(DeleteOption(DeleteKind.FOR_ME, enabled = true))

        if (everyoneOffered) {
            // Everyone is shown as soon as one message allows it, but it is
            // only enabled when every message allows it and every request
            // it needs is available.
            val wired = messages.all { m ->
                if (m.fromMe) ctx.deleteForEveryoneAvailable else ctx.moderationAvailable
            }
            // Every selected message is relabelled FOR_EVERYONE here, even those whose own option
            // was REMOVE_FOR_EVERYONE. Example: one own message plus one admin removal with both
            // requests available gives an enabled option; if moderation is unavailable it stays
            // shown but disabled.
            add(DeleteOption(DeleteKind.FOR_EVERYONE, enabled = everyoneHonored && wired))
        }
    }

    // Flags a selection where only some messages can be deleted for everyone.
    return BulkDeleteOptions(options, everyoneOffered && !everyoneHonored)
}

/**
 * The conversation-level actions worth offering for this thread, assembled
 * in one pure place so the menu is a function of the thread, not whichever
 * Composable happened to render it, and so the policy is testable the way
 * [deleteOptions] and [bulkDeleteOptions] are.
 *
 * Order is the order of the sheet. [ConversationAction.CLEAR_CHAT] and
 * [ConversationAction.REPORT] are always offered; everything else is gated.
 */
fun conversationMenu(
    isGroup: Boolean,
    canBlock: Boolean,
    blocked: Boolean,
    groupDeleteAllowed: Boolean,
): List<ConversationAction> = buildList {
    add(ConversationAction.CLEAR_CHAT)
    if (isGroup) {
        add(ConversationAction.LEAVE_GROUP)
        // Not offered at all rather than offered and refused.
        if (groupDeleteAllowed) add(ConversationAction.DELETE_GROUP)
    } else {
        // A 1:1 thread has no group to leave or delete.
        add(ConversationAction.DELETE_CHAT)
        // A person who can't be blocked gets neither BLOCK nor UNBLOCK; otherwise exactly one of
        // the two shows, matching the current state.
        if (canBlock) add(if (blocked) ConversationAction.UNBLOCK else ConversationAction.BLOCK)
    }
    add(ConversationAction.REPORT)
}

/**
 * Where the chat pane finds the catch-up eligibility policy. Defaults to
 * [PresentationCatchUpPolicy].
 */
val LocalCatchUpEligibility = staticCompositionLocalOf<CatchUpEligibility> {
    PresentationCatchUpPolicy()
}

/**
 * Message-intelligence's seam for the chat pane, provided through the
 * composition. Null unless provided.
 */
val LocalMessageIntelligence = staticCompositionLocalOf<MessageIntelligence?> { null }

/** Buckets an [IntelligenceResult] into the panel phase the UI renders;
 *  null means still processing. */
fun phaseOf(result: IntelligenceResult?): PanelPhase = when (result) {
    null -> PanelPhase.PROCESSING
    is IntelligenceResult.Text -> PanelPhase.RESULT
    is IntelligenceResult.Failure -> PanelPhase.FAILURE
    is IntelligenceResult.Unavailable -> PanelPhase.UNAVAILABLE
}

/**
 * Unlike the intelligence result, a catch-up can complete with nothing worth summarizing, which
 * gets its own phase.
 */
fun phaseOf(result: CatchUpResult?): PanelPhase = when (result) {
    null -> PanelPhase.PROCESSING
    is CatchUpResult.Summary -> PanelPhase.RESULT
    CatchUpResult.NothingMeaningful -> PanelPhase.NOTHING
    is CatchUpResult.Failure -> PanelPhase.FAILURE
    is CatchUpResult.Unavailable -> PanelPhase.UNAVAILABLE
}

/** The one-to-one file transfer client, provided by the running app; null when none. */
val LocalDirectFiles = staticCompositionLocalOf<DirectFileClient?> { null }
