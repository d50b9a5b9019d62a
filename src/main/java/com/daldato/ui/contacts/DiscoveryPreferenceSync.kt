package com.daldato.ui.contacts

/** The contact-discovery preference as held by the server. */
interface DiscoveryPreferenceSync {
    /** The server's current value; null when it cannot be learned. */
    suspend fun current(): Boolean?

    /** Writes [enabled] to the server; returns the server's resulting value or null. */
    suspend fun apply(enabled: Boolean): Boolean?
}
