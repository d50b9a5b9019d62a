package com.daldato.ui.vaya

import com.daldato.shared.domain.SelfMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** [items] mirrors the injected message list, marking texts that start with an http(s) scheme as
 *  links. Sending goes through the injected `sendText`; a failed result is reported as unavailable.
 *  No attachment kinds are supported, so [supportedAttachments] is empty. */
class SharedSelfChatAdapter(
    entries: StateFlow<List<SelfMessage>>,
    scope: CoroutineScope,
    private val sendText: suspend (String) -> Result<Unit>,
) : SelfChat {
    /**
     * Eagerly keeps the mapping live for the whole scope, so value is current even with no
     * collectors. It starts as an empty list until entries is first mapped.
     */
    override val items: StateFlow<List<SelfChatItem>> = entries
        .map { list ->
            list.map { item ->
                SelfChatItem(
                    id = item.id,
                    kind = if (item.text.startsWith("https://") || item.text.startsWith("http://")) {
                        SelfItemKind.LINK
                    } else {
                        SelfItemKind.TEXT
                    },
                    text = item.text,
                )
            }
        }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Empty, so callers offer no attachment picker for this chat.
     */
    override val supportedAttachments: Set<SelfItemKind> = emptySet()

    override suspend fun send(text: String): VayaResult {
        // The failure cause is dropped; callers only see a fixed unavailable message.
        val outcome = sendText(text)
        return if (outcome.isSuccess) VayaResult.Done
        else VayaResult.Unavailable("Self-chat storage unavailable")
    }
}
