/*
 * Creates a NativeWebRtcPeer from a list of IceServer entries.
 */
package com.daldato.shared.services

interface NativeWebRtcFactory { fun create(servers: List<IceServer>): NativeWebRtcPeer }
