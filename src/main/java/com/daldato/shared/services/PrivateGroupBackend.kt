/*
 * Declares suspend operations for private groups: snapshot listing, lookup, history, commit, blob
 * transfer and submitting wire bytes at a revision, each returning a Result.
 */
package com.daldato.shared.services

interface PrivateGroupBackend {
    suspend fun listGroups(): Result<List<GroupSnapshot>>
    suspend fun getGroup(id: String): Result<GroupSnapshot>
    suspend fun groupHistory(id: String, after: Long): Result<List<GroupSnapshot>>
    suspend fun commitGroup(snapshot: GroupSnapshot): Result<GroupSnapshot>
    suspend fun uploadGroupBlob(group: String, id: String, bytes: ByteArray): Result<Unit>
    suspend fun downloadGroupBlob(group: String, id: String): Result<ByteArray>
    suspend fun submitGroup(group: String, revision: Long, wire: ByteArray): Result<Boolean>
}
