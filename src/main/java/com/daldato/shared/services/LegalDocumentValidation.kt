/*
 * Checks a legal document's fields and public URL, throwing IllegalArgumentException at the first
 * failed require, or URISyntaxException when the URL cannot be parsed. The parsed URI feeds the
 * HTTPS shape checks and, only in the default PRODUCTION mode, host checks that DEVELOPMENT skips.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import java.net.URI

object LegalDocumentValidation {
    fun validate(
        document: LegalDocument,
        mode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION
    ) {
        require(document.version.length in 1..80 && document.version.none { it.isISOControl() })
        require(document.revision in 1L..Int.MAX_VALUE.toLong())
        // The minimum stays within 1..revision, so revision 3 allows a minimum of 1, 2 or 3.
        require(document.minimumRevision in 1L..document.revision)
        require(Regex("[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*").matches(document.locale) && document.locale.length <= 35)
        // Parsing runs before the length check below, so malformed input fails here first.
        val uri = URI(document.publicUrl)
        require(document.publicUrl.length <= 2_048 && document.publicUrl.none { it.isWhitespace() || it.isISOControl() })
        val scheme = uri.scheme?.lowercase()
        require(
            scheme == "https" &&
                !uri.host.isNullOrBlank() &&
                uri.isAbsolute &&
                uri.rawUserInfo == null &&
                uri.rawFragment == null &&
                uri.rawQuery == null &&
                uri.port in listOf(-1, 443)
        )
        if (mode == LegalConfigurationMode.PRODUCTION) {
            // Production URLs must point at a real, publicly resolvable domain name.
            val host = uri.host!!.lowercase().trimEnd('.')
            // Hosts made only of digits and dots are IPv4 literals and are rejected, and a colon
            // rejects IPv6.
            require(
                host.contains('.') &&
                    !host.matches(Regex("[0-9.]+")) &&
                    ':' !in host &&
                    !host.endsWith(".localhost") &&
                    !host.endsWith(".local") &&
                    !host.endsWith(".invalid") &&
                    !host.endsWith(".test") &&
                    host !in setOf("example.com", "example.net", "example.org")
            )
        }
        require(document.acknowledgementRequired || document.explicitAcceptanceRequired)
        // TERMS documents must demand explicit acceptance, not just acknowledgement.
        require(document.id != LegalDocumentId.TERMS || document.explicitAcceptanceRequired)
    }
}
