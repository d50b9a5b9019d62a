/*
 * Discovery failure kinds; DiscoveryException uses each constant's name as its message.
 */
package com.daldato.shared.domain

enum class DiscoveryFailure {
    RATE_LIMITED,
    NETWORK,
    OWN_ACCOUNT,
    UNAVAILABLE,
}
