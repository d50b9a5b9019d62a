/*
 * Looks up the group message stored under one id, returning null when none exists.
 */
package com.daldato.shared.services

internal class GroupPreviousMessage(
    private val id: String,
) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(it: LocalServiceState): GroupMessage? = it.groupMessages[id]
}
