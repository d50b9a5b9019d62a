package com.daldato.shared.services

import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupStatus
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CancellationException

/**
 * The runtime's backup client: the key, the pending key and the last backup time live in the
 * runtime's protected state, and each operation is one of the backup functions beside this file.
 */
class BackupsClient(private val runtime: CommunicationRuntime) : BackupClient {
    internal val keyName = "backup-recovery-key-v1"
    internal val pendingName = "backup-recovery-pending-v1"
    internal val lastName = "backup-last-v1"

    internal fun stored(name: String): ByteArray? = runtime.protectedState.get(name)
    internal fun scratch(): File = Files.createTempDirectory("saatva-backup-").toFile()

    override suspend fun status(): Result<BackupStatus> = attempt { status(runtime, this) }

    override suspend fun generateCode(): Result<String> = attempt { generateCode(runtime, this) }

    override suspend fun confirm(code: String): Result<Unit> = attempt { confirm(runtime, this, code) }

    override suspend fun backUpNow(): Result<Long> = attempt { backUpNow(runtime, this) }

    override suspend fun restore(code: String): Result<Unit> = attempt { restore(runtime, this, code) }

    override suspend fun turnOff(): Result<Unit> = attempt { turnOff(runtime, this) }

    /** Failures keep their own type, so a BackupException still names its kind to the caller. */
    private suspend inline fun <T> attempt(action: suspend () -> T): Result<T> = try {
        Result.success(action())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        Result.failure(failure)
    }
}

internal typealias CommunicationRuntimeBackups = BackupsClient

typealias BackupsHandle = BackupsClient
