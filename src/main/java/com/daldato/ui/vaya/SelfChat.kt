package com.daldato.ui.vaya

import kotlinx.coroutines.flow.StateFlow

/** Personal saved messages, kept separate from Vaya. Attachment support is reported through
 *  [supportedAttachments]. */
interface SelfChat {
    /**
     * Current snapshot of saved messages, in the order the implementation supplies.
     */
    val items: StateFlow<List<SelfChatItem>>

    /** Reports the actual outcome of the send so the caller can show it. */
    suspend fun send(text: String): VayaResult

    /**
     * Kinds the implementation accepts beyond plain text; an empty set means text only.
     */
    val supportedAttachments: Set<SelfItemKind>
}
