package com.daldato.shared.services

import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupStatus
import java.io.File
import java.nio.file.Files

@OptIn(ExperimentalUnsignedTypes::class)
internal class CommunicationRuntimeBackups(private val runtime: CommunicationRuntime) : BackupClient {
    private val keyName = "backup-recovery-key-v1"
    private val pendingName = "backup-recovery-pending-v1"
    private val lastName = "backup-last-v1"

    private fun stored(name: String): ByteArray? = runtime.protectedState.get(name)
    private fun scratch(): File = Files.createTempDirectory("saatva-backup-").toFile()

    override suspend fun status(): Result<BackupStatus> = result {
        BackupStatus(stored(keyName) != null, stored(pendingName) != null, stored(lastName) != null)
    }

    @OptIn(ExperimentalStdlibApi::class)
    override suspend fun generateCode(): Result<String> = result {
        val bytes = UByteArray(32)
        UtilitiesKeyRandomBytes(bytes)
        // 32 random bytes become a 64-character upper-case hex code.
        val code = bytes.toByteArray().toHexString(HexFormat.UpperCase)
        runtime.protectedState.set(pendingName, code.toByteArray())
        code
    }

    override suspend fun confirm(code: String): Result<Unit> = result {
        val pending = stored(pendingName)?.decodeToString()
            ?: throw ApplicationServiceException(ApplicationFailure.VALIDATION, "Generate a new recovery code first.")
        // Exact, case-sensitive match, so a lower-case copy of the upper-case code is rejected.
        if (pending != code) throw ApplicationServiceException(ApplicationFailure.VALIDATION, "That recovery code does not match.")
        // The key is saved before the pending code is removed; if saving throws, the pending code
        // stays for a retry.
        runtime.protectedState.set(keyName, code.toByteArray())
        runtime.protectedState.remove(pendingName)
    }

    override suspend fun backUpNow(): Result<Long> = result {
        val key = stored(keyName)?.decodeToString() ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE, "Set up a recovery code first.")
        val scratch = Files.createTempDirectory("saatva-backup-").toFile()
        val archive = File(scratch, backupArchiveName)
        // getOrThrow stops here when the backup fails, so nothing is uploaded.
        runtime.backend.backup(runtime.store, key, archive).getOrThrow()
        runtime.backupStorage.upload(archive).getOrThrow()
    }

    override suspend fun restore(code: String): Result<Unit> = result {
        val bytes = runtime.backupStorage.download().getOrThrow()
        val scratch = scratch()
        val archive = File(scratch, backupArchiveName)
        archive.writeBytes(bytes)
        runtime.backend.restore(runtime.store, code, archive).getOrThrow()
        // The code becomes the stored key only after the backend restore succeeds.
        runtime.protectedState.set(keyName, code.toByteArray())
        runtime.protectedState.remove(pendingName)
    }

    override suspend fun turnOff(): Result<Unit> = result {
        runtime.protectedState.remove(keyName)
        runtime.protectedState.remove(pendingName)
        runtime.protectedState.remove(lastName)
        // Local entries are cleared first, so if the remote delete fails, the call reports failure
        // while status already shows everything off.
        runtime.backupStorage.delete().getOrThrow()
    }
}
