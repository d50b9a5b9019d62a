package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure

import java.util.concurrent.CancellationException

/**
 * The account backup authority: each operation proves who the caller is,
 * then touches exactly that caller's file. There is no call without a session.
 */
class AccountBackupAuthority(
    private val identity: IdentityAuthority,
    private val store: AccountBackupStore,
) {

    /** Accepts files from 32 bytes up to [MAX_FILE] bytes; other sizes fail with [CommunicationsFailure.INVALID_INPUT]. */
    suspend fun upload(token: String, file: ByteArray): Result<Unit> = try {
        // The size check runs before authentication, so a bad size fails as INVALID_INPUT without
        // contacting identity; both bounds are inclusive.
        require(file.size in 32..MAX_FILE)
        val session = identity.authenticate(token).getOrThrow()
        // The file is keyed only by the authenticated session's userId, never by anything the
        // caller supplies.
        store.put(session.userId, file)
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation isn't reported as STORAGE_FAILURE by the catch-all
        // below.
        throw e
    } catch (e: CommunicationsException) {
        // Failures from authenticate are passed through unchanged.
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        // Any other failure is reported as a storage failure.
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun download(token: String): Result<ByteArray?> = try {
        val session = identity.authenticate(token).getOrThrow()
        Result.success(store.get(session.userId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        // Any other failure is reported as a storage failure.
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    companion object {
        /**
         * 12 * 1024 * 1024 = 12,582,912 bytes.
         */
        const val MAX_FILE = 12 * 1024 * 1024
    }
}
