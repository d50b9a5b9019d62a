package com.daldato.ui.calls

/** Appends '+' when the number is still empty, otherwise '0'. */
internal class AppendZeroOrPlusHandler(
    private val onNumberChange: (String) -> Unit,
    private val number: String,
) : () -> Unit {
    /**
     * Keyed on emptiness at construction, so a leading '+' is only offered before any digit.
     */
    override fun invoke(): Unit = onNumberChange(DialNumber.append(number, if (number.isEmpty()) '+' else '0'))
}
