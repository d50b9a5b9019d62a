/*
 * Fills a lazy list from the conversation in the shared VayaSession: a centered greeting naming
 * the persona while there are no lines, then one VayaBubble per line. Notices raised by a bubble
 * are written into the notice state the caller owns, so the host screen decides how to show them.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldato.ui.localization.Strings

internal class VayaConversationListContent(
    private val persona: VayaPersona,
    private val memory: VayaMemoryStore,
    private val notice: MutableState<String?>,
) {
    /**
     * Written as an extension on the list scope so a LazyColumn content block can call it, and it
     * reads VayaSession.lines afresh on each call.
     */
    operator fun LazyListScope.invoke() {
        if (VayaSession.lines.isEmpty()) {
            item("hello") { VayaConversationHello() }
        }
        // Items carry no keys, so each bubble is tied to its position i in the session list.
        items(VayaSession.lines.size) { i ->
            val line = VayaSession.lines[i]
            // Temporary sessions get no memory store.
            VayaBubble(
                line = line,
                expertName = persona.displayName,
                memory = if (VayaSession.temporary) null else memory,
                onNotice = remember { { n: String -> notice.value = n } },
            )
        }
    }

    @Composable
    private fun LazyItemScope.VayaConversationHello() {
        // The {name} placeholder in the localized text is filled with the persona's display name.
        Text(
            Strings.vaya_empty_conversation.replace("{name}", persona.displayName),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 24.dp),
        )
    }
}
