/*
 * Pairs the https and wss origins parse builds for one authority.
 */
package com.daldato.ui.config

data class ReleaseEndpoint(
    val https: String,
    val wss: String,
)
