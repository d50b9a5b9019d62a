/*
 * Holds validated settings for checking Google-issued OpenID Connect ID tokens: the expected
 * client id, optional authorized parties, an optional second client id and allowed clock skew.
 * fromEnvironment builds an instance from environment variables, and the constructor rejects
 * malformed values.
 */
package com.daldato.shared.services

class GoogleOidcConfiguration(
    val audience: String,
    val authorizedParties: Set<String> = emptySet(),
    val clockSkewSeconds: Long = 60,
    /** Optional second client id; must be a valid client id distinct from [audience]. */
    val desktopAudience: String? = null
) {
    /**
     * Validation runs at construction, so any instance has well-formed ids and a skew from 0 to
     * 300 seconds inclusive; otherwise IllegalArgumentException is thrown.
     */
    init {
        require(isClientId(audience)) { "Invalid Google OIDC audience" }
        require(authorizedParties.all(::isClientId)) { "Invalid Google OIDC authorized party" }
        desktopAudience?.let { value ->
            require(isClientId(value) && value != audience) { "Invalid Google Desktop OIDC audience" }
        }
        require(clockSkewSeconds in 0..300)
    }

    /**
     * Keeps client ids out of string output.
     */
    override fun toString(): String = "GoogleOidcConfiguration(redacted)"

    companion object {
        const val PROVIDER = "google"
        const val JWKS_URL = "https://www.googleapis.com/oauth2/v3/certs"
        val ISSUERS = setOf(
            "https://accounts.google.com",
            "accounts.google.com"
        )

        /**
         * Whole-string match: digits, a hyphen, lowercase letters or digits, then the fixed
         * suffix; "123-abc.apps.googleusercontent.com" passes, uppercase fails.
         */
        private fun isClientId(value: String): Boolean =
            Regex("""[0-9]{1,40}-[a-z0-9]{1,64}\.apps\.googleusercontent\.com""")
                .matches(value)

        fun fromEnvironment(
            values: Map<String, String> = System.getenv()
        ): GoogleOidcConfiguration? {
            // A missing or blank audience returns null instead of throwing.
            val audience = values["SAATVA_GOOGLE_OIDC_AUDIENCE"]?.trim()
                ?.takeIf { it.isNotEmpty() } ?: return null
            // Splits on commas and drops blanks, so " a, ,b " becomes {a, b}.
            val authorizedParties = values["SAATVA_GOOGLE_OIDC_AUTHORIZED_PARTIES"].orEmpty()
                .split(',')
                .map(String::trim)
                .filter { it.isNotEmpty() }
                .toSet()
            val desktopAudience = values["SAATVA_GOOGLE_OIDC_DESKTOP_AUDIENCE"]?.trim()
                ?.takeIf { it.isNotEmpty() }
            return GoogleOidcConfiguration(
                audience = audience,
                authorizedParties = authorizedParties,
                desktopAudience = desktopAudience
            )
        }
    }
}
