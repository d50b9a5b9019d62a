/*
 * Pairs a deletion scope with whether that choice is currently enabled.
 */
package com.daldato.ui.chats

data class DeleteOption(val kind: DeleteKind, val enabled: Boolean)
