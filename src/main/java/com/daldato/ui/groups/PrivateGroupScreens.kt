package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.localization.Strings

/**
 * Platform file builders for the group screens, read from this CompositionLocal.
 * Null when no platform builders are provided.
 */
val LocalGroupFiles: ProvidableCompositionLocal<GroupPlatformFiles?> = staticCompositionLocalOf<GroupPlatformFiles?> { null }

/** Group picture when bytes and platform files are available; initials otherwise. */
@Composable
fun GroupAvatar(
    name: String,
    bytes: ByteArray?,
    size: Dp = 64.dp,
) {
    val files = LocalGroupFiles.current
    // Both conditions are needed: with bytes but no platform builders, or builders but no bytes,
    // the initials avatar is shown, so previews and platforms without GroupPlatformFiles still
    // render.
    if (bytes != null && files != null) files.Picture(bytes, Modifier.size(size))
    else Avatar(name = name, size = size, accent = true)
}

/**
 * Sheet for starting a new conversation: a new chat, a new group, or communities.
 * Picking an entry dismisses the sheet and runs the entry's action.
 */
@Composable
fun NewConversationSheet(
    onDismiss: () -> Unit,
    onChat: () -> Unit,
    onGroup: () -> Unit,
    onCommunities: () -> Unit,
) {
    // The sheet implementation comes from the composition, so each platform decides how the sheet
    // is presented.
    val sheetPresenter = LocalSheetPresenter.current
    sheetPresenter.Sheet(
        title = Strings.new_chat,
        onDismiss = onDismiss,
        content = {
            listOf(
                Strings.new_chat to onChat,
                Strings.new_group to onGroup,
                Strings.communities to onCommunities,
            ).forEach { (label, action) ->
                ListItem(
                    headlineContent = { Text(label) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(role = Role.Button, onClick = { onDismiss(); action() })
                        .heightIn(min = 56.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
        },
    )
}

/**
 * Renders nothing when error is null, so callers can place it unconditionally and pass their
 * current error state.
 */
@Composable
private fun GroupError(error: String?, retry: (() -> Unit)? = null) {
    if (error != null) {
        Text(error, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        // The retry button appears only together with an error message; a retry callback with a
        // null error shows nothing.
        if (retry != null) TextButton(onClick = retry) { Text(Strings.retry) }
    }
}
