package com.daldato.ui.calls

/**
 * Matches a dialed number against DaldaTo contacts and returns the matching [CallTarget],
 * or null when no contact matches.
 */
interface PhoneNumberMatcher {
    /**
     * Returns the [CallTarget] matching [number], or null when no contact matches.
     */
    fun match(number: String): CallTarget?
}
