/*
 * Signals that the encrypted transport is unavailable and the operation should be retried.
 */
package com.daldato.shared.messaging

class EncryptedTransportException:IllegalStateException("Encrypted transport unavailable; retry the same operation")
