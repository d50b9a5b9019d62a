package com.daldato.shared.services

/** Stores the message and its pending wire payloads under the message id. */
internal class GroupStoreMessage(
    private val id: String,
    private val message: GroupMessage,
    private val wires: List<ByteArray>,
) : (LocalServiceState) -> Unit {
    /**
     * Both maps use the same id as key, so an existing entry under that id is replaced in each.
     */
    override fun invoke(it: LocalServiceState) {
        it.groupMessages[id] = message
        it.groupPending[id] = wires.toMutableList()
    }
}
