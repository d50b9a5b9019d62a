/*
 * Keeps a snapshot of legal documents from a document source, optionally narrowed by an onboarding
 * binding, plus any text read for them, in Compose state. Until refresh runs, published returns
 * null. Each refresh replaces both snapshots, and a failed fetch leaves empty collections rather
 * than an error.
 */
package com.daldato.ui.legal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.ReadableLegalDocumentSource
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.shared.domain.LegalDocument as CloudLegalDocument

class SharedLegalPolicy(
    override val source: LegalDocumentSource,
    private val binding: OnboardingBinding?,
) : LegalPolicy {
    private var documents by mutableStateOf(emptyList<CloudLegalDocument>())
    private var content by mutableStateOf(emptyMap<LegalDocumentId, LegalDocumentContent>())

    override suspend fun refresh() {
        documents = if (binding == null) {
            source.current().getOrNull()?.documents.orEmpty()
        } else {
            // Keep only documents whose public URL matches the one the onboarding binding reports.
            binding.state().getOrNull()
                ?.documents.orEmpty()
                .mapNotNull { it.document }
                .filter { binding.legalUrl(it.id).getOrNull() == it.publicUrl }
        }
        // If the source cannot read text, content is cleared so text from an earlier refresh is
        // not kept, while documents stay set.
        val readable = source as? ReadableLegalDocumentSource ?: run {
            content = emptyMap()
            return
        }
        // Text is kept only when the read copy's document equals the listed one. Failed or
        // mismatched reads are dropped.
        content = documents.mapNotNull { document ->
            readable.read(document.id)
                .getOrNull()
                ?.takeIf { it.document == document }
                ?.let { document.id to it }
        }.toMap()
    }

    override fun published(document: LegalDocument): PublishedLegalDocument? {
        // Documents are matched by name alone.
        val cloud = documents.firstOrNull { it.id.name == document.name } ?: return null
        val loaded = content[cloud.id]
        // Loaded text goes into exactly one field, chosen by its development flag.
        return PublishedLegalDocument(
            document = document,
            version = cloud.version,
            url = cloud.publicUrl,
            developmentText = loaded?.text?.takeIf { loaded.development },
            bundledText = loaded?.text?.takeIf { !loaded.development },
        )
    }
}
