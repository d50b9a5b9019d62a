/*
 * Click callback that resets the number by reporting an empty string.
 */
package com.daldato.ui.calls

internal class ClearHandler(private val onNumberChange: (String) -> Unit) : () -> Unit {
    override fun invoke(): Unit = onNumberChange("")
}
