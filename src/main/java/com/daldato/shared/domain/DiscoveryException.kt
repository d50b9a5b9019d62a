/*
 * Exception carrying a DiscoveryFailure, whose enum name becomes the message.
 */
package com.daldato.shared.domain

class DiscoveryException(
    val failure: DiscoveryFailure,
) : Exception(failure.name)
