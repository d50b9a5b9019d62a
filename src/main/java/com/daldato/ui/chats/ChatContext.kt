package com.daldato.ui.chats

/**
 * The facts about the surrounding conversation that decide which delete options a message
 * offers. Bundled because [deleteOptions] reads all of them.
 *
 * [deleteForEveryoneAvailable] and [moderationAvailable] gate whether the matching options
 * are enabled.
 */
data class ChatContext(
    val isGroup: Boolean,
    val viewerIsAdmin: Boolean = false,
    val deleteForEveryoneAvailable: Boolean = false,
    val moderationAvailable: Boolean = false,
)
