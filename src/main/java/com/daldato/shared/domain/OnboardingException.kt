/*
 * Wraps one OnboardingFailure in an exception whose message is that constant's name.
 */
package com.daldato.shared.domain

class OnboardingException(val reason: OnboardingFailure) : Exception(reason.name)
