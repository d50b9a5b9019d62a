/*
 * Exception wrapping a CommunicationsFailure, using the failure's constant name as message.
 */
package com.daldato.shared.domain

public class CommunicationsException(public val reason: CommunicationsFailure) :
    Exception(reason.name)
