package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Cached plaintext of a message, with its media references and the key it was encrypted with. */
@Serializable
public data class PlaintextCache(
    public val content: String,
    public val mediaReferences: List<MediaRef>,
    public val encryptedWith: String,
)
