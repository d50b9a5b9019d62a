package com.daldato.shared.domain

/** Carries a stable failure code; the message is the code's name. */
class BackupException(val failure: BackupFailure) : Exception(failure.name)
