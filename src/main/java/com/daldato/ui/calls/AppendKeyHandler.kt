/*
 * Click callback that reports the number with the key's symbol appended through DialNumber.append.
 */
package com.daldato.ui.calls

internal class AppendKeyHandler(
    private val onNumberChange: (String) -> Unit,
    private val number: String,
    private val key: DialKey,
) : () -> Unit {
    override fun invoke(): Unit = onNumberChange(DialNumber.append(number, key.symbol))
}
