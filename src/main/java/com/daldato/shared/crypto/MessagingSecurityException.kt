/*
 * Exception that carries a MessagingFailure reason and uses that constant's name as its message.
 */
package com.daldato.shared.crypto

public class MessagingSecurityException(public val reason: MessagingFailure) : Exception(reason.name)
