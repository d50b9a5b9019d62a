package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState

/**
 * Text-change handler for the add-contact identifier field; keeps at most 64 characters
 * of the typed identifier.
 */
internal class AddContactSheetIdentifierChanged(private val identifierDelegate: MutableState<String>) : (String) -> Unit {
    /**
     * Input past 64 characters is dropped rather than rejected, so a paste of 70 characters keeps
     * the first 64.
     */
    override fun invoke(it: String) { setAddContactSheetIdentifier(identifierDelegate, it.take(64)) }
}
