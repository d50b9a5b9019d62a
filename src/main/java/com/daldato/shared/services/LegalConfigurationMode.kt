/*
 * Selects whether legal document validation also runs the production-only host checks.
 */
package com.daldato.shared.services

enum class LegalConfigurationMode {
    PRODUCTION,
    DEVELOPMENT,
}
