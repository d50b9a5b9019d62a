/*
 * Records whether DTLS connected and SRTP is active, plus a nullable remote fingerprint.
 */
package com.daldato.shared.services

data class MediaSecurityAssessment(
    val dtlsConnected: Boolean,
    val srtpActive: Boolean,
    val remoteFingerprint: String?
)
