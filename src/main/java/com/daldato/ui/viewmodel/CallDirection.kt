/*
 * Direction of a call-log row: incoming, outgoing, or unknown.
 */
package com.daldato.ui.viewmodel

enum class CallDirection { INCOMING, OUTGOING, UNKNOWN }
