package com.daldato.ui.calls

/** One key of the keypad: its symbol and the letters shown with it. */
private class DialKey(val symbol: Char, val letters: String)
