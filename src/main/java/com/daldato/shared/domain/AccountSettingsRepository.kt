/*
 * Suspending account-settings contract where each operation reports success or failure through
 * Result.
 */
package com.daldato.shared.domain

interface AccountSettingsRepository {
    suspend fun load(): Result<AccountSetupPreferences>
    suspend fun selectLanguage(language: LanguageCode): Result<Unit>
    suspend fun save(preferences: AccountSetupPreferences): Result<Unit>
}
