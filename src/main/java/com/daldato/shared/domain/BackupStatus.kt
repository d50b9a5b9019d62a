/*
 * Backup on/off state plus a nullable lastBackupAt; BackupClient.status() returns it inside a
 * Result.
 */
package com.daldato.shared.domain

data class BackupStatus(val enabled: Boolean, val lastBackupAt: Long?)
