/*
 * Lists ten actions that can be applied to a single message.
 */
package com.daldato.ui.chats

enum class MessageAction {
    REPLY, REACT, COPY, FORWARD, EXPLAIN, TRANSLATE, SELECT, INFO, DELETE, REPORT
}
