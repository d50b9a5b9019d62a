/*
 * Stand-in for the account backup routes of the DaldaTo backend server: PUT and GET /v1/backup
 * hand the caller's encrypted backup file to the project's own AccountBackupAuthority, which keeps
 * one file per account in a FileAccountBackupStore under the backend's directory.
 */
package com.daldato.stubs

import com.daldato.shared.services.AccountBackupAuthority
import com.daldato.shared.services.FileAccountBackupStore
import com.daldato.shared.services.BackendRoutes
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import java.io.File

fun Route.backupRoutes(backend: DevelopmentBackend) {
    val backups = AccountBackupAuthority(backend.identity, FileAccountBackupStore(File(backend.directory, "backups")))
    put(BackendRoutes.BACKUP) { call.answer { backups.upload(call.token(), call.receive<ByteArray>()) } }
    get(BackendRoutes.BACKUP) {
        backups.download(call.token()).fold(onSuccess = { call.respondRaw(it) }, onFailure = { call.fail(it) })
    }
}
