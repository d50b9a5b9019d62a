/*
 * Builds a legal document catalog from a properties manifest and two markdown files fetched
 * through the injected loader, checking every entry before returning it. Both public calls run the
 * same synchronized check on the IO dispatcher and turn any Exception into a DOCUMENTS_UNAVAILABLE
 * failure. The hash map keyed by document id and version lives across calls, so a later call fails
 * if a file's bytes change while its manifest version stays the same.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.ReadableLegalDocumentSource
import java.io.StringReader
import java.security.MessageDigest
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Development-only stand-ins for the legal documents, read through [load] and checked against the catalog manifest. */
class DevelopmentLegalDocuments(
    private val enabled: Boolean,
    private val load: (String) -> ByteArray?,
    private val now: () -> Instant = { Clock.System.now() },
) : ReadableLegalDocumentSource {
    // Hash first seen for each document version; a different hash for the same version is rejected.
    private val seen = mutableMapOf<Pair<LegalDocumentId,String>,String>()
    // Synchronized because it updates seen; each call re-reads the manifest and files, and only
    // the hashes are kept between calls.
    @Synchronized private fun documents(): List<LegalDocumentContent> {
        if (!enabled) throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
        val bytes = load("catalog.properties") ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
        require(bytes.size in 1..16_384)
        val properties = Properties().also {
            // Strict UTF-8 decoding makes malformed bytes throw; a leading byte order mark is
            // removed so it does not become part of the first key.
            StringReader(bytes.decodeToString(throwOnInvalidSequence = true).removePrefix("\uFEFF")).use(it::load)
        }
        return LegalDocumentId.entries.map { id ->
            val p = "${id.name.lowercase()}."
            // For TERMS the prefix is "terms.", so field("version") reads "terms.version"; a
            // missing or blank value throws.
            fun field(name: String) = properties.getProperty(p + name)?.takeIf(String::isNotBlank)
                ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
            // A non-numeric revision throws NumberFormatException, which the callers map to the
            // same failure.
            val version = field("version"); val revision = field("revision").toLong()
            require(version.length in 1..80 && version.none(Char::isISOControl) && revision in 1..Int.MAX_VALUE)
            val effectiveDate = LocalDate.parse(field("effective_date"))
            // The effective date may not be later than today, judged in UTC.
            require(effectiveDate <= now().toLocalDateTime(TimeZone.UTC).date)
            // The locale must be tag-shaped: "en-US" passes, while "e" fails.
            val locale = field("locale"); require(locale.length <= 35 && "[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*".toRegex().matches(locale))
            // Every id other than TERMS reads privacy.md.
            val file = if (id == LegalDocumentId.TERMS) "terms.md" else "privacy.md"
            val content = load(file) ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
            require(content.size in 1..512 * 1024)
            val markdown = content.decodeToString(throwOnInvalidSequence = true)
            require(markdown.isNotBlank() && '\u0000' !in markdown)
            // Produces 64 lowercase hex characters from the raw bytes, and the manifest value is
            // lowercased before comparing.
            val sha = MessageDigest.getInstance("SHA-256").digest(content).joinToString("") { "%02x".format(it) }
            require(field("sha256").lowercase() == sha)
            val key = id to version; val previous = seen[key]; require(previous == null || previous == sha)
            // This is recorded before later ids are checked, so a failure further on still leaves
            // earlier hashes stored.
            seen[key] = sha
            // Only TERMS gets true for the first flag.
            LegalDocumentContent(LegalDocument(id, version, revision, effectiveDate, "sample-development://legal/${id.name.lowercase()}", locale, id == LegalDocumentId.TERMS, true), markdown, true)
        }
    }
    override suspend fun current(): Result<LegalCatalog> = withContext(Dispatchers.IO) { try { Result.success(LegalCatalog(documents().map(LegalDocumentContent::document))) } catch (e: Exception) { Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)) } }
    // single throws unless exactly one entry matches the id.
    override suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent> = withContext(Dispatchers.IO) { try { Result.success(documents().single { it.document.id == id }) } catch (e: Exception) { Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)) } }
}
