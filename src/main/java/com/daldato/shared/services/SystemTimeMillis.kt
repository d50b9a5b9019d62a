/*
 * Supplies the current wall-clock time in epoch milliseconds from System.currentTimeMillis.
 */
package com.daldato.shared.services

internal object SystemTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
