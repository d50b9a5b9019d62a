/*
 * Wraps a suspending action in a Result whose failures are always ApplicationServiceException,
 * each carrying an ApplicationFailure category chosen by the first matching catch clause;
 * Throwables that are not Exceptions are never caught and propagate.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.messaging.EncryptedTransportException

import java.util.concurrent.CancellationException

/**
 * Runs [action] and maps known failures to [ApplicationServiceException] results.
 * Cancellation is rethrown.
 */
internal suspend inline fun <T> result(
    action: suspend () -> T,
): Result<T> =
    try {
        Result.success(action())
    } catch (cause: CancellationException) {
        // This must stay before the generic Exception catch, which would otherwise swallow it and
        // break coroutine cancellation.
        throw cause
    } catch (cause: ApplicationServiceException) {
        // The exception is already categorised, so it passes through unchanged instead of falling
        // to UNAVAILABLE.
        Result.failure(cause)
    } catch (cause: MessagingSecurityException) {
        // Only an untrusted identity becomes IDENTITY_CHANGED; every other reason is reported as
        // CRYPTO.
        val failure =
            if (
                cause.reason ==
                com.daldato.shared.crypto.MessagingFailure.UNTRUSTED_IDENTITY
            ) {
                ApplicationFailure.IDENTITY_CHANGED
            } else {
                ApplicationFailure.CRYPTO
            }
        Result.failure(ApplicationServiceException(failure))
    } catch (_: EncryptedTransportException) {
        Result.failure(ApplicationServiceException(ApplicationFailure.TRANSPORT))
    } catch (_: SecurityException) {
        Result.failure(ApplicationServiceException(ApplicationFailure.UNAUTHORIZED))
    } catch (_: IllegalArgumentException) {
        Result.failure(ApplicationServiceException(ApplicationFailure.INVALID_INPUT))
    } catch (_: Exception) {
        // This is the fallback for any remaining Exception.
        Result.failure(ApplicationServiceException(ApplicationFailure.UNAVAILABLE))
    }
