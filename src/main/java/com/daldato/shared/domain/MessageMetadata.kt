package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Messages carry mentions as user IDs; links, hashtags and language hints as metadata. */
@Serializable
data class MessageMetadata(
    val mentions: List<UserId>,
    val links: List<String>,
    val hashtags: List<String>,
    val languageHints: List<LanguageCode>,
)
