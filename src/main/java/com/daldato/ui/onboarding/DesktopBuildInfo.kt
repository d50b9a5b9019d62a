package com.daldato.ui.onboarding

import java.io.IOException

/**
 * A build counts as a development build only when both hold:
 *  - the development-preview MARKER resource is present in the package with
 *    the expected content, and
 *  - the `daldato.dev` system property is `true`.
 */
object DesktopBuildInfo {
    private const val MARKER = "META-INF/saatva/development-preview"

    fun current(loader: ClassLoader = DesktopBuildInfo::class.java.classLoader): BuildInfo {
        val developmentArtifact = try {
            // At most 64 bytes are read, and the trimmed text must match exactly. A missing
            // resource gives false.
            loader.getResourceAsStream(MARKER)
                ?.use { it.readNBytes(64).decodeToString().trim() == "saatva-development-preview-v1" }
                ?: false
        } catch (e: IOException) {
            // Unreadable marker: fail safe (production behaviour).
            false
        }
        return BuildInfo(
            isDevelopmentBuild = developmentArtifact && System.getProperty("daldato.dev") == "true",
            versionName = System.getProperty("daldato.version"),
        )
    }
}
