/*
 * Lists seven actions that can be offered on a whole conversation.
 */
package com.daldato.ui.chats

enum class ConversationAction {
    CLEAR_CHAT, DELETE_CHAT, LEAVE_GROUP, DELETE_GROUP, BLOCK, UNBLOCK, REPORT
}
