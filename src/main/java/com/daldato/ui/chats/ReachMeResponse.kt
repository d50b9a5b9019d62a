package com.daldato.ui.chats

/** How to respond to a reach-me request. */
enum class ReachMeResponse { CALL_NOW, IN_15_MIN, LATER }
