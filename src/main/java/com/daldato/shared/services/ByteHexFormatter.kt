/*
 * Formats one byte as two lowercase hex digits; 10 becomes 0a.
 */
package com.daldato.shared.services

private object ByteHexFormatter:(Byte)->CharSequence { override fun invoke(it:Byte)="%02x".format(it) }
