/*
 * Failure codes carried by BackupException; renaming a constant changes that exception's message.
 */
package com.daldato.shared.domain

enum class BackupFailure { WRONG_CODE, NO_BACKUP, NOT_EMPTY, UNAVAILABLE }
