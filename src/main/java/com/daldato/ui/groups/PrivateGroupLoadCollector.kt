/*
 * Collects a flow of Long values and reloads the conversation on each one through
 * loadConversation. The results go into the group, photo version, photo and files states it was
 * built with.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile

import kotlinx.coroutines.flow.FlowCollector

internal class PrivateGroupLoadCollector(
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val groupState: MutableState<PrivateGroupProfile?>,
    private val photoVersionState: MutableState<String?>,
    private val photoState: MutableState<ByteArray?>,
    private val filesState: MutableState<Map<MessageId, String>>,
) : FlowCollector<Long> {

    /**
     * The emitted number itself is unused. Every emission, repeated values included, triggers a
     * full reload.
     */
    override suspend fun emit(value: Long) {
        loadConversation(
            client = client,
            id = id,
            groupState = groupState,
            photoVersionState = photoVersionState,
            photoState = photoState,
            filesState = filesState,
        )
    }
}
