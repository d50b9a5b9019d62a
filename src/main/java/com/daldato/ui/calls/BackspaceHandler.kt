/*
 * Click callback that reports DialNumber.backspace of the captured number to onNumberChange.
 */
package com.daldato.ui.calls

internal class BackspaceHandler(
    private val onNumberChange: (String) -> Unit,
    private val number: String,
) : () -> Unit {
    override fun invoke(): Unit = onNumberChange(DialNumber.backspace(number))
}
