/*
 * Contact request outcome: done, not found, or unavailable with a reason.
 */
package com.daldato.ui.contacts

sealed interface ContactRequestResult {
    data object Done : ContactRequestResult
    data object NotFound : ContactRequestResult
    data class Unavailable(val reason: String) : ContactRequestResult
}
