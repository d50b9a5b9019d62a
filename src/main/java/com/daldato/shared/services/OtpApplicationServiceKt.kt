@file:JvmName("OtpApplicationServiceKt")

package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure

import java.util.concurrent.CancellationException

// Runs the action; known failures pass through, invalid input and any other exception are mapped to onboarding failures.
suspend fun <T> onboardingResult(action: suspend () -> T): Result<T> = try {
    Result.success(action())
} catch (cancellation: CancellationException) {
    // Cancellation is rethrown, not turned into a Result, so coroutine cancellation still
    // propagates.
    throw cancellation
} catch (rejected: OnboardingException) {
    Result.failure(rejected)
} catch (rejected: CommunicationsException) {
    Result.failure(rejected)
} catch (invalid: IllegalArgumentException) {
    // Failed require checks arrive here and become INVALID_INPUT.
    Result.failure(OnboardingException(OnboardingFailure.INVALID_INPUT))
} catch (unexpected: Exception) {
    // Any other exception is reported as STORAGE_FAILURE.
    Result.failure(OnboardingException(OnboardingFailure.STORAGE_FAILURE))
}
