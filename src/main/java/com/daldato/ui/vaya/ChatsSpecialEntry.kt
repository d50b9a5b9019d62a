/*
 * Names the two special destinations the Chats tab can open.
 */
package com.daldato.ui.vaya

enum class ChatsSpecialEntry { VAYA, ME }
