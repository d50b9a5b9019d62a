/*
 * Supplies a Google OAuth desktop client id, accepted only when the trimmed value fully matches
 * the digits-dash-lowercase apps.googleusercontent.com form.
 */
package com.daldato.ui.onboarding

/** Reads and validates the Google OAuth desktop client id. */
object DesktopGoogleClient {
    private val format =
        Regex("""[0-9]{1,40}-[a-z0-9]{1,64}\.apps\.googleusercontent\.com""")

    fun parse(value: String?): String? {
        return value?.trim()?.takeIf(format::matches)
    }

    /**
     * The system property wins; the environment variable is read only when the property is unset.
     */
    fun current(): String? =
        parse(
            System.getProperty("daldato.google.desktopClientId")
                ?: System.getenv("SAATVA_GOOGLE_DESKTOP_CLIENT_ID"),
        )
}
