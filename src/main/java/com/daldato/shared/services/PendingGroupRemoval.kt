/*
 * Removes and returns the pending creation for the fingerprint, or null.
 */
package com.daldato.shared.services

internal class PendingGroupRemoval(private val fingerprint: String):(LocalServiceState)->GroupSnapshot? { override fun invoke(state:LocalServiceState)=state.pendingGroupCreations.remove(fingerprint) }
