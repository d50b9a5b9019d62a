/*
 * Renders the inside of one chat message bubble as a Compose column. The order is an optional
 * attachment button, the sender label and a reply preview, then one body variant, followed by
 * translation controls, reactions, a footer row and an animated info panel. The class holds the
 * message and its callbacks and is itself the composable lambda, so callers pass an instance where
 * content is expected. The body is chosen in priority order: deleted, reach-me request, media,
 * then text. Callbacks are only handed to buttons and child composables; no state is kept here.
 */
package com.daldato.ui.chats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.MessageStatusIcon
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.media.MediaAttachment

/**
 * Implementing the composable function type lets an instance stand in for a content lambda; each
 * invoke reads only the constructor values.
 */
internal class MessageBubbleContent(
    private val message: MessageUi,
    private val onOpenAttachment: (() -> Unit)?,
    private val onRespondReachMe: (ReachMeResponse) -> Unit,
    private val translation: TranslationUi?,
    private val onToggleTranslation: (TranslationUi) -> Unit,
    private val showInfo: Boolean,
    private val onUnavailable: (String) -> Unit,
    private val onBubble: Color,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
      // The button needs both an attachment name and a handler, and a deleted message never offers
      // its file even when both are present.
      if (message.attachmentName != null && onOpenAttachment != null && !message.deleted) {
        TextButton(onClick = onOpenAttachment) { AttachmentButtonLabel(message = message) }
      }
      message.senderLabel?.let { sender ->
        Text(
            sender,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
        )
      }
      message.reply?.let { reply ->
        Surface(modifier = Modifier.padding(vertical = 4.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f), shape = RoundedCornerShape(8.dp)) { ReplyPreview(reply) }
      }
      // The branches are exclusive and ordered, so a deleted message shows only the placeholder
      // even if it also has a reach-me flag, media or text.
      if (message.deleted) Text(Strings.message_deleted, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Light)
      else if (message.reachMeRequest) ReachMeCard(mine = message.fromMe, onRespond = onRespondReachMe)
      else if (message.media.isNotEmpty()) {
        // Each media item gets its own attachment view sharing the unavailable callback; a caption
        // is shown only in this branch, below all media.
        Column(Modifier.padding(vertical = 2.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { message.media.forEach { MediaAttachment(it, onUnavailable) } }
        message.caption?.let { Text(mentionText(it, MaterialTheme.colorScheme.primary), style = MaterialTheme.typography.bodyLarge) }
      } else {
        val text = message.text ?: Strings.message_unavailable
        // Placeholder text is shown light and without mention highlighting.
        val plain = message.deleted || message.contentUnavailable
        Text(
            text = if (plain) AnnotatedString(text) else mentionText(text, MaterialTheme.colorScheme.primary),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (plain) FontWeight.Light else FontWeight.Normal,
        )
      }
      // The toggle button appears whenever a translation exists, while the divider and translated
      // text appear only when showingTranslation is true; the caller receives the current
      // TranslationUi and decides the next state.
      if (translation != null && !message.deleted) {
        if (translation.showingTranslation) {
          HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
          Text(translation.text, style = MaterialTheme.typography.bodyLarge)
        }
        TextButton(onClick = { onToggleTranslation(translation) }, contentPadding = PaddingValues(0.dp)) { TranslationToggleLabel(translation) }
      }
      if (message.reactions.isNotEmpty()) {
        Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
          message.reactions.forEach { reaction ->
            Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surface) {
              ReactionChip(
                  emoji = reaction.emoji,
                  count = reaction.count,
                  contentDescription = Strings.reaction_description.replace("{emoji}", reaction.emoji).replace("{count}", reaction.count.toString()),
              )
            }
          }
        }
      }
      Row(Modifier.align(Alignment.End).padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (message.edited) Text(Strings.edited, style = MaterialTheme.typography.labelSmall)
        // Any non-null disappearingSeconds shows the timer, including zero.
        if (message.disappearingSeconds != null) SaatvaIcon(AppIcon.Timer, Strings.disappearing_on, Modifier.size(12.dp))
        Text(UiFormat.clock(message.sentAt), style = MaterialTheme.typography.labelSmall)
        // Only whether onBubble is specified is forwarded: any real color gives true,
        // Color.Unspecified gives false.
        if (message.fromMe) MessageStatusIcon(message.status, onBubble = onBubble != Color.Unspecified)
      }
      // The info panel animates in and out as showInfo flips between recompositions.
      AnimatedVisibility(showInfo) { MessageInfo(message) }
    }
  }
}
