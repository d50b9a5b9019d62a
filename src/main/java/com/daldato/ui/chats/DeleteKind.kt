/*
 * Enumerates three deletion scopes that a delete choice can carry.
 */
package com.daldato.ui.chats

enum class DeleteKind { FOR_ME, FOR_EVERYONE, REMOVE_FOR_EVERYONE }
