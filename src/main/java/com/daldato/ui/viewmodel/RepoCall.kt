package com.daldato.ui.viewmodel

import java.util.concurrent.CancellationException

/**
 * Run a repository operation and convert any thrown error into a
 * `Result.failure` — without swallowing Kotlin cancellation.
 *
 * [kotlinx.coroutines.CancellationException] is rethrown untouched so it still
 * propagates normally. Swallowing it would stop cancellation from working: the
 * coroutine would be treated as if it had completed. Every other `Throwable`
 * is a real failure and becomes `Result.failure`.
 */
suspend fun <T> repoCall(block: suspend () -> Result<T>): Result<T> =
    try {
        // Errors thrown by the block and failures it returns both reach the caller as a failure
        // Result.
        block()
    } catch (cause: CancellationException) {
        // Rethrown before the general catch so cancellation keeps propagating instead of becoming
        // a failure value.
        throw cause
    } catch (cause: Throwable) {
        Result.failure(cause)
    }
