package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.concurrent.CancellationException

internal const val DISCOVERY_PER_DEVICE_HOUR = 30

internal const val DISCOVERY_PER_ACCOUNT_HOUR = 60

internal const val DISCOVERY_MISSES_PER_ACCOUNT_HOUR = 10

/**
 * Runs block and maps failures to a CommunicationsFailure: argument errors become INVALID_INPUT,
 * any other exception becomes STORAGE_FAILURE.
 */
internal inline fun <T> coreResultSync(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (error: CancellationException) {
    throw error
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * Suspending twin of coreResultSync with the same mapping; both must change together.
 */
internal suspend inline fun <T> coreResult(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (error: CancellationException) {
    throw error
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}
