/*
 * Orders messages by sentAt, earliest first; compareValues ranks null before any value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message

import java.util.Comparator

private class SentAtComparator : Comparator<Message> {
    override fun compare(a: Message, b: Message): Int = compareValues(a.sentAt, b.sentAt)
}
