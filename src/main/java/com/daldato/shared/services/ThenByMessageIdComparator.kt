/*
 * Wraps another message comparator and breaks its ties by comparing messageId values.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message

import java.util.Comparator

private class ThenByMessageIdComparator(
    private val thisThenBy: Comparator<Message>,
) : Comparator<Message> {

    override fun compare(a: Message, b: Message): Int {
        val previousCompare = thisThenBy.compare(a, b)
        // The id is compared only when the wrapped comparator returns zero, such as for equal
        // sentAt values.
        return if (previousCompare != 0) previousCompare else compareValues(a.messageId.value, b.messageId.value)
    }
}
