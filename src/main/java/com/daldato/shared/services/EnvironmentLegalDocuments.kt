/*
 * Builds a legal catalog from string settings, one document per LegalDocumentId entry, read from
 * keys shaped SAATVA_LEGAL_<ID>_<FIELD>. Each document is validated under the configured mode. Any
 * missing, blank or unparsable value, or any failed validation, turns the whole result into one
 * DOCUMENTS_UNAVAILABLE failure.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import kotlinx.datetime.LocalDate

/**
 * values is called on every current() call, so a caller can pass a fixed map instead of the
 * process environment.
 */
class EnvironmentLegalDocuments(
    private val values: () -> Map<String, String> = { System.getenv() },
    val mode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
) : LegalDocumentSource {
    override suspend fun current(): Result<LegalCatalog> = try {
        val configuration = values()
        Result.success(
            LegalCatalog(
                LegalDocumentId.entries.map { id ->
                    val prefix = "SAATVA_LEGAL_${id.name}_"
                    // Revision is parsed first because it is also the fallback for the minimum
                    // revision; a non-numeric value throws and is caught below.
                    val revision = required(configuration, prefix, "REVISION").toLong()
                    // MINIMUM_REQUIRED_REVISION is optional, but when present, even if blank, it
                    // must parse as a Long; EXPLICIT_ACCEPTANCE_REQUIRED must be exactly "true" or
                    // "false".
                    val document = LegalDocument(
                        id = id,
                        version = required(configuration, prefix, "VERSION"),
                        revision = revision,
                        effectiveOn = LocalDate.parse(required(configuration, prefix, "EFFECTIVE_DATE")),
                        publicUrl = required(configuration, prefix, "URL"),
                        locale = required(configuration, prefix, "LOCALE"),
                        explicitAcceptanceRequired = required(configuration, prefix, "EXPLICIT_ACCEPTANCE_REQUIRED").toBooleanStrict(),
                        acknowledgementRequired = true,
                        minimumRevision = configuration[prefix + "MINIMUM_REQUIRED_REVISION"]?.toLong()
                            ?: revision,
                    )
                    // A throw here drops the whole catalog, not only this document.
                    LegalDocumentValidation.validate(document, mode)
                    document
                },
            ),
        )
    } catch (e: Exception) {
        // Every exception, including the one thrown by required, collapses into this same failure,
        // so the original cause is lost.
        Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE))
    }

    // Absent and blank values are treated alike: a URL key set to spaces throws.
    private fun required(configuration: Map<String, String>, prefix: String, suffix: String): String =
        configuration[prefix + suffix]?.takeIf { it.isNotBlank() } ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
}
