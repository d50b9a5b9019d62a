/*
 * Assembles the desktop app's shared services on a single SQL driver: the database, the legal
 * policy, a background coroutine scope, the development and release communication stacks, and the
 * repositories. The release stack opens only when an account directory, an account profile and a
 * configured endpoint are all present; otherwise release is null. The getter properties read the
 * release stack first and fall back to the development one. openDefault picks the database file
 * and profile, and shutdown closes the stacks, cancels background work and closes the driver, in
 * that order.
 */
package com.daldato.ui.di

import com.daldato.shared.crypto.WindowsSecureStorage
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AccountRuntimeProfile
import com.daldato.ui.config.DesktopReleaseEndpoint
import com.daldato.ui.legal.DevelopmentLegalSource
import com.daldato.ui.legal.SharedLegalPolicy
import com.daldato.ui.onboarding.DesktopBuildInfo
import com.daldato.ui.onboarding.DesktopReleaseCommunication
import com.daldato.ui.onboarding.DevelopmentCommunication
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.onboarding.UnavailableVerificationService
import com.daldato.ui.onboarding.VerificationService
import com.squareup.sqldelight.db.SqlDriver
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AppContainer internal constructor(
    private val driver: SqlDriver,
    val onboardingBinding: OnboardingBinding? = null,
    val verificationService: VerificationService = UnavailableVerificationService,
    internal val accountDirectory: AccountRuntimeDirectory? = null,
    val accountProfile: AccountRuntimeProfile? = null,
    private val storageRoot: File = DesktopDatabase.defaultFile().parentFile
) {
    val legalPolicy: SharedLegalPolicy = SharedLegalPolicy(
        source = DevelopmentLegalSource.current(),
        binding = onboardingBinding
    )

    /**
     * SupervisorJob keeps one failed task from cancelling its siblings, and the handler logs
     * uncaught failures to stderr instead of letting them propagate.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            System.err.println("DaldaTo background task failed: $exception")
            exception.printStackTrace()
        }
    )

    val database: SaatvaDatabase = SaatvaDatabase(driver)

    val communication = DevelopmentCommunication.open(database, scope)
    val release = if (accountDirectory != null && accountProfile != null) {
        DesktopReleaseEndpoint.current()?.let { endpoint ->
            DesktopReleaseCommunication.open(
                database = database,
                scope = scope,
                endpoint = endpoint,
                profile = accountProfile,
                profiles = accountDirectory,
                root = storageRoot,
            )
        }
    } else {
        null
    }

    val repositories: RepositoriesImpl = RepositoriesFactory.create(database, scope)
    val backgroundScope: CoroutineScope = scope
    /**
     * These getters are computed on every read rather than stored.
     */
    val selfChat get() = release?.selfChat ?: communication?.selfChat
    internal val models get() = release?.models ?: communication?.models
    /**
     * When neither stack provides a device id, it comes from the onboarding binding, and it is
     * null if that is also absent.
     */
    val currentDeviceId get() = release?.runtime?.deviceId ?: communication?.runtime?.deviceId ?: onboardingBinding?.currentDevice
    val secureSender get() = release?.sender ?: communication?.sender
    val groupClient get() = release?.runtime?.groupsClient ?: communication?.runtime?.groupsClient

    fun shutdown() {
        release?.close()
        communication?.close()
        scope.coroutineContext.cancel()
        // The driver closes last, after the stacks and the scope that were built on its database
        // have shut down.
        driver.close()
    }

    companion object {
        /**
         * An unassigned legacy profile (slot "legacy" with no userId) is replaced by a newly
         * created and activated profile; any other active profile is reused.
         */
        internal fun releaseProfile(profiles: AccountRuntimeDirectory): AccountRuntimeProfile = profiles.active()
            .let { active -> if (active.slot == "legacy" && active.userId == null) profiles.createAndActivate() else active }

        fun openDefault(): AppContainer {
            val legacy = DesktopDatabase.defaultFile()
            // Development builds get no account directory, so the legacy file is used and no
            // release stack is opened.
            val profiles = if (DesktopBuildInfo.current().isDevelopmentBuild) null
            else AccountRuntimeDirectory(WindowsSecureStorage(File(legacy.parentFile, "release-profiles")))
            val profile = profiles?.let(::releaseProfile)
            // Each release profile gets its own database file beside the legacy one, while
            // storageRoot stays the shared parent folder.
            val database = if (profile != null) File(legacy.parentFile, profile.databaseName) else legacy
            return AppContainer(
                driver = DesktopDatabase.open(database),
                accountDirectory = profiles,
                accountProfile = profile,
                storageRoot = legacy.parentFile,
            )
        }
    }
}
