/*
 * A LegalPolicy whose refresh does nothing and that never publishes anything.
 */
package com.daldato.ui.legal

object UnavailableLegalPolicy : LegalPolicy {
    override suspend fun refresh() = Unit
    override fun published(document: LegalDocument): PublishedLegalDocument? = null
}
