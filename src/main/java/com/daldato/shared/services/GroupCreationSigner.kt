/*
 * Returns the pending creation stored under the fingerprint; if absent, signs g's JSON encoding
 * and stores that copy, so later calls reuse it.
 */
package com.daldato.shared.services

internal class GroupCreationSigner(private val fingerprint:String,private val g:GroupSnapshot,private val service:GroupMessagingService):(LocalServiceState)->GroupSnapshot { override fun invoke(state:LocalServiceState)=state.pendingGroupCreations.getOrPut(fingerprint){g.copy(signature=service.crypto.signLifecycleStatement(serviceJson.encodeToString(GroupSnapshot.serializer(),g).encodeToByteArray()))} }
