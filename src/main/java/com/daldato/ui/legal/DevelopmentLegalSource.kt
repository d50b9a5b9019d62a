package com.daldato.ui.legal

import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.services.AlphaLegalDocuments
import com.daldato.shared.services.DevelopmentLegalDocuments
import com.daldato.ui.onboarding.DesktopBuildInfo
import java.io.File

object DevelopmentLegalSource {
    /**
     * Resolves the legal source. Development is chosen from the build identity; the system
     * property only selects the mirror directory after that fact. Other builds use
     * [AlphaLegalDocuments].
     */
    fun current(): LegalDocumentSource =
        if (DesktopBuildInfo.current().isDevelopmentBuild) {
            // When the property is unset, mirror is null and every external read returns null.
            val mirror = System.getProperty("daldato.development.legal.directory")?.let(::File)
            DevelopmentLegalDocuments(
                enabled = true,
                load = { name: String ->
                    // Only regular files up to 512 KiB are read from the mirror.
                    mirror?.resolve(name)
                        ?.takeIf { it.isFile && it.length() <= 524_288L }
                        ?.readBytes()
                },
            )
        } else {
            // Non-development builds ignore the mirror property entirely.
            AlphaLegalDocuments
        }
}
