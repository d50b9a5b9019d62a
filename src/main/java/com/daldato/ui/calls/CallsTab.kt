/*
 * Two tab values, RECENT and KEYPAD, for choosing the calls view.
 */
package com.daldato.ui.calls

enum class CallsTab { RECENT, KEYPAD }
