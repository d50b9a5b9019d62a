package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Value type carrying the user’s mobile number.
 * Never log or print this value; toString is overridden to prevent leaks.
 */
@Serializable
public class MobileConfirmation(public val mobile: String) {
    /**
     * Fixed text, so the mobile number never appears in logs or string templates.
     */
    override fun toString(): String = "MobileConfirmation(redacted)"
}
