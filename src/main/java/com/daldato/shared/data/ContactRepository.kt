/*
 * Storage contract for contacts: create, read, update and delete by ContactId, plus text search
 * and the blocked list. Each call suspends and reports failure through a Result.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId

interface ContactRepository {
    suspend fun getAllContacts(): Result<List<Contact>>
    suspend fun getById(id: ContactId): Result<Contact?>
    suspend fun insert(contact: Contact): Result<Contact>
    suspend fun update(contact: Contact): Result<Contact>
    suspend fun delete(id: ContactId): Result<Unit>
    suspend fun search(query: String): Result<List<Contact>>
    suspend fun getBlocked(): Result<List<Contact>>
}
