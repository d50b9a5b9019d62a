/*
 * Carries one ICE candidate's mid, index and candidate text, and its toString shows none of them.
 */
package com.daldato.shared.services

data class NativeIceCandidate(val mid: String, val index: Int, val candidate: String) {
    override fun toString(): String = "NativeIceCandidate(redacted)"
}
