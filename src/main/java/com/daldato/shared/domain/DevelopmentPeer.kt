/*
 * Serializable development peer record. toString returns fixed text, so printing the record never
 * shows its identity key or ids.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentPeer(
    public val userId: UserId,
    public val deviceId: DeviceId,
    public val identityPublicKey: ByteArray,
    public val label: String,
    public val registeredAt: Long,
    public val conversationId: ConversationId,
) {
    override fun toString(): String = "DevelopmentPeer(redacted)"
}
