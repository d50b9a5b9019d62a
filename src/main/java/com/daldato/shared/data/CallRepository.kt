/*
 * Storage contract for call records. Every operation suspends and returns a Result, and getById
 * can succeed with null, which keeps absence apart from failure.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId

interface CallRepository {
    suspend fun getAllCalls(): Result<List<Call>>
    suspend fun getById(id: CallId): Result<Call?>
    suspend fun insert(call: Call): Result<Call>
    suspend fun update(call: Call): Result<Call>
    suspend fun delete(id: CallId): Result<Unit>
    suspend fun getRecent(limit: Int): Result<List<Call>>
}
