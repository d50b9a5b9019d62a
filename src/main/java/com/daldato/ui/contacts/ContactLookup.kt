package com.daldato.ui.contacts

/** Adds a contact by its identifier. */
fun interface ContactLookup {
    /**
     * NotFound means no contact matched the identifier.
     */
    suspend fun addByIdentifier(identifier: String): ContactRequestResult
}
