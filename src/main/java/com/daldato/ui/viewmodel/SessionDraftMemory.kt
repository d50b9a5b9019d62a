/*
 * Holds unsent draft text per conversation in process memory only, with every access synchronized
 * on the object.
 */
package com.daldato.ui.viewmodel

import com.daldato.shared.domain.ConversationId
import java.util.HashMap

object SessionDraftMemory {
    private val drafts = HashMap<ConversationId, String>()

    @Synchronized
    fun get(id: ConversationId): String? = drafts[id]

    @Synchronized
    fun put(id: ConversationId, text: String) {
        // An empty draft removes the entry, so get then returns null.
        if (text.isEmpty()) drafts.remove(id) else drafts[id] = text
    }

    @Synchronized
    internal fun clearForProcessEnd() = drafts.clear()
}
