/*
 * Consent records are looked up by a capability string. revoke names the capability and its data
 * categories, and every call returns a Result.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConsentRecord

interface ConsentRepository {
    suspend fun getAllConsents(): Result<List<ConsentRecord>>
    suspend fun get(capability: String): Result<ConsentRecord?>
    suspend fun upsert(record: ConsentRecord): Result<ConsentRecord>
    suspend fun revoke(capability: String, dataCategories: Set<String>): Result<Unit>
}
