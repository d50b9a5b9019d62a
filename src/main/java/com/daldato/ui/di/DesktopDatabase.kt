package com.daldato.ui.di

import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.ui.onboarding.DevelopmentCommunication
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import java.io.File
import java.util.Properties

object DesktopDatabase {
    fun defaultFile(): File {
        // A development directory takes precedence, and ~/.daldato is used when APPDATA is unset
        // or blank.
        DevelopmentCommunication.directory()?.let { return File(it, "desktop/metadata.sqlite") }
        val appData = System.getenv("APPDATA")
        val directory = if (appData.isNullOrBlank()) File(System.getProperty("user.home"), ".daldato") else File(appData, "DaldaTo")
        return File(directory, "saatva.db")
    }

    fun open(file: File): SqlDriver {
        val directory = file.absoluteFile.parentFile
        // The exists check matters because mkdirs returns false for a folder that already exists.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw DatabaseOpenException("Cannot create data folder: ${directory.absolutePath}")
        }
        // The driver opens a new connection per thread, and connection pragmas hold only for the
        // connection they ran on, so they are passed as connection properties: every connection
        // then enforces ON DELETE CASCADE and overwrites deleted content.
        val driver = JdbcSqliteDriver("jdbc:sqlite:${file.absolutePath}", Properties().apply {
            put("foreign_keys", "true")
            put("secure_delete", "true")
        })
        try {
            prepare(driver)
        } catch (exception: DatabaseOpenException) {
            driver.close()
            throw exception
        } catch (exception: Exception) {
            driver.close()
            throw DatabaseOpenException("Local database could not be opened (${file.name}): ${exception.message}", exception)
        }
        return driver
    }

    /**
     * user_version 0 means a fresh file. A version newer than the target is refused so an older
     * app never downgrades it. Example: current 3 and target 5 migrates from 3 to 5, then stores
     * 5.
     */
    fun prepare(driver: SqlDriver) {
        val target = SaatvaDatabase.Schema.version
        when (val current = userVersion(driver)) {
            target -> Unit
            0 -> {
                // An unversioned database that already has tables is not ours to initialize.
                if (hasTables(driver)) throw DatabaseOpenException("Database has tables but no schema version; refusing to modify it.")
                SaatvaDatabase.Schema.create(driver)
                setUserVersion(driver, target)
            }
            else -> {
                if (current > target) throw DatabaseOpenException("Database schema version $current is newer than this app supports ($target).")
                SaatvaDatabase.Schema.migrate(driver, current, target)
                setUserVersion(driver, target)
            }
        }
    }

    fun userVersion(driver: SqlDriver): Int {
        val cursor = driver.executeQuery(null, "PRAGMA user_version", 0)
        try {
            // A missing row or a null value reads as 0, which is treated as unversioned.
            return if (cursor.next()) (cursor.getLong(0) ?: 0L).toInt() else 0
        } finally {
            cursor.close()
        }
    }

    private fun setUserVersion(driver: SqlDriver, version: Int) {
        driver.execute(null, "PRAGMA user_version = $version", 0)
    }

    private fun hasTables(driver: SqlDriver): Boolean {
        val cursor = driver.executeQuery(null, "SELECT count(*) FROM sqlite_master WHERE type = 'table'", 0)
        try {
            return cursor.next() && (cursor.getLong(0) ?: 0L) > 0L
        } finally {
            cursor.close()
        }
    }
}
