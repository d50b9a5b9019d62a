package com.daldato.shared.crypto

/** How far a peer's stored identity key is trusted. */
enum class PeerTrust { UNKNOWN, UNVERIFIED, VERIFIED }
