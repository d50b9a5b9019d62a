/*
 * Exposes the signed-in principal's legal acceptance history through the repository interface,
 * wrapped by onboardingResult.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAcceptanceRepository

class OnboardingAcceptanceRepository(private val service: OnboardingService) : LegalAcceptanceRepository {
    override suspend fun history(): Result<List<LegalAcceptance>> = onboardingResult { service.history(service.principal().userId) }
}
