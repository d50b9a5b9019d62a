/*
 * Declares the suspending backup operations; each returns a Result carrying either its value or
 * the failure.
 */
package com.daldato.shared.domain

interface BackupClient {
    suspend fun status(): Result<BackupStatus>
    suspend fun generateCode(): Result<String>
    suspend fun confirm(code: String): Result<Unit>
    suspend fun backUpNow(): Result<Long>
    suspend fun restore(code: String): Result<Unit>
    suspend fun turnOff(): Result<Unit>
}
