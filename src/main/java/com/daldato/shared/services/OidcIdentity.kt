/*
 * Identity holding a provider, subject and email, with toString hiding all three.
 */
package com.daldato.shared.services

class OidcIdentity(val provider: String, val subject: String, val email: String) { override fun toString(): String = "OidcIdentity(redacted)" }
