package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/**
 * Pure rules for composing a number on the keypad.
 */
object DialNumber {
    /**
     * Counts every character, symbols included.
     */
    const val MAX_LENGTH = 24

    /**
     * '*' and '#' may appear anywhere, but append only accepts '+' as the first character.
     */
    private const val ALLOWED = "0123456789*#+"

    /** Appends [c] if it is a key of the keypad and the number has headroom. */
    fun append(current: String, c: Char): String = when {
        // Any other character, such as a letter or space, returns the number unchanged instead of
        // failing.
        c !in ALLOWED -> current
        // At the cap every key is dropped, even a valid one, and only backspace frees room again.
        current.length >= MAX_LENGTH -> current
        // A "+" only ever belongs at the very start.
        c == '+' && current.isNotEmpty() -> current
        else -> current + c
    }

    /** Deletes the last character (backspace). */
    fun backspace(current: String): String = current.dropLast(1)

    /** Whether the number is dialable at all (must contain a digit). */
    fun isDialable(number: String): Boolean = number.any { it.isDigit() }

    /**
     * The number spelled out for a screen reader, one key per word.
     */
    fun spoken(number: String): String = number.map { ch ->
        when (ch) {
            '*' -> Strings.key_star
            '#' -> Strings.key_hash
            '+' -> Strings.key_plus
            else -> ch.toString()
        }
    }.joinToString(" ")
}
