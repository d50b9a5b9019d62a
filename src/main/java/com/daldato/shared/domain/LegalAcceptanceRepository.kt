/*
 * Read-only access to the stored history of legal acceptances.
 */
package com.daldato.shared.domain

interface LegalAcceptanceRepository {
    suspend fun history(): Result<List<LegalAcceptance>>
}
