/*
 * Holds mobile and email contacts as current, pending and confirmed or verified values, plus each
 * one's verification status; every property is mutable and nullable.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ContactVerificationStatus
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each as optional and leaves it
 * null when the input lacks that key.
 */
@Serializable
data class AuthorityContacts(
    var mobile: String? = null,
    var email: String? = null,
    var pendingMobile: String? = null,
    var pendingEmail: String? = null,
    var mobileState: ContactVerificationStatus? = null,
    var emailState: ContactVerificationStatus? = null,
    var provider: String? = null,
    var confirmedMobile: String? = null,
    var verifiedEmail: String? = null,
    var emailSource: String? = null
)
