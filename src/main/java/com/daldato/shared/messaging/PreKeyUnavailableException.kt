/*
 * Signals that no prekey for the recipient is available yet.
 */
package com.daldato.shared.messaging

class PreKeyUnavailableException:IllegalStateException("Recipient prekey not yet available")
