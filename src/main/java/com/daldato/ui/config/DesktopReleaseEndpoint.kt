/*
 * Parses the daldato.endpoint system property; null when missing or rejected.
 */
package com.daldato.ui.config

object DesktopReleaseEndpoint {
    fun current(): ReleaseEndpoint? = ReleaseEndpoints.parse(System.getProperty("daldato.endpoint"))
}
