/*
 * Renders one row of a lazy message list, as a class usable as a composable item lambda taking a
 * scope and an index. It takes the message from items and shows system messages as centered text.
 * Any other message gets an optional day header and then a MessageBubble. The info, explain,
 * translate and delete MutableStates, the selected ID list and the translation map are passed in
 * by reference and changed by the row's callbacks.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageType
import com.daldato.ui.format.UiFormat

internal class MessageListItemContent(
    private val items: List<MessageUi>,
    private val state: ChatDetailState,
    private val callbacks: ChatDetailCallbacks,
    private val selecting: Boolean,
    private val translations: SnapshotStateMap<MessageId, TranslationUi>,
    private val selected: MutableList<MessageId>,
    private val expandedInfo: MutableState<MessageId?>,
    private val explainText: MutableState<String?>,
    private val translateTarget: MutableState<MessageUi?>,
    private val onStartSelect: (MessageUi) -> Unit,
    private val deleteTarget: MutableState<MessageUi?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    // One row of the message list: system notices as centered text, everything else as a
    // bubble preceded by a day header whenever the day changes from the previous message.
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        // System rows return early, so they never get a day header or actions.
        if (msg.type == MessageType.SYSTEM) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    msg.text.orEmpty(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            return
        }
        // The previous message comes from state.messages, not items. The first row always gets a
        // header.
        val prev = if (index > 0) state.messages[index - 1] else null
        if (prev == null || !UiFormat.isSameDay(prev.sentAt, msg.sentAt)) {
            DayHeader(UiFormat.dayHeader(msg.sentAt))
        }
        val actions =
            messageActions(
                msg,
                callbacks,
                onShowInfo = remember { { id: MessageId -> expandedInfo.value = if (expandedInfo.value == id) null else id } },
                onExplain = remember { { text: String -> explainText.value = text } },
                onTranslate = { translateTarget.value = msg },
                onOpenSelection = { onStartSelect(msg) },
                onDelete = { state.conversationId?.let { deleteTarget.value = msg } },
            )
        MessageBubble(
            message = msg,
            infoExpanded = expandedInfo.value == msg.id,
            actions = if (selecting) emptyList() else actions,
            onUnavailable = callbacks.onUnavailable,
            translation = translations[msg.id],
            onTranslationClick = { translations.remove(msg.id) },
            selectedForCopy = if (selecting) selected.contains(msg.id) else null,
            onToggleSelect = { if (selected.contains(msg.id)) selected.remove(msg.id) else selected.add(msg.id) },
            onRespond = callbacks.onRespondReachMe?.let { cb -> { response -> cb(msg.id, response) } },
            onOpenAttachment = callbacks.onOpenAttachment?.let { open -> { open(msg.id) } },
        )
    }
}
