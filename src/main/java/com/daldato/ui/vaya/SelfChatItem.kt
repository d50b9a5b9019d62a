/*
 * Holds one self-chat entry as an id, a kind and its text.
 */
package com.daldato.ui.vaya

data class SelfChatItem(val id: String, val kind: SelfItemKind, val text: String)
