package com.daldato.ui.navigation

/** Which pane the Chats detail region shows. */
internal enum class ChatsDetail { CHAT, INFO, ASSISTANT, COMMUNITIES, NEW_GROUP }
