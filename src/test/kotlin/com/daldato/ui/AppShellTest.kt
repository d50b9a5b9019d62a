/*
 * Compose UI tests of the desktop shell. The first makes AppBootstrap's factory throw
 * DatabaseOpenException until a flag is cleared, checks that the error screen shows the reason,
 * then clicks retry and waits for a ready container and the onboarding sign-in screen. The second
 * renders the navigation host on a fresh database and clicks through the rail's four sections,
 * checking the navigator's current route after the clicks.
 */
package com.daldato.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.daldato.ui.di.AppBootstrap
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.BootstrapState
import com.daldato.ui.di.DatabaseOpenException
import com.daldato.ui.di.DesktopDatabase
import com.daldato.ui.localization.Strings
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.navigation.NavRoutes
import com.daldato.ui.navigation.SaatvaNavHost
import com.daldato.ui.theme.SaatvaTheme
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@OptIn(ExperimentalTestApi::class)
class AppShellTest {
    /**
     * Each call makes a new temporary directory, so every test's database and storage start empty.
     */
    private fun databaseFile(): File = File(Files.createTempDirectory("daldato-shell").toFile(), "saatva.db")

    /**
     * The container keeps its storage beside the database file.
     */
    private fun openContainer(file: File) = AppContainer(DesktopDatabase.open(file), storageRoot = file.parentFile)

    /** A destination of the navigation rail, exposed as a tab labelled with its section name. */
    private fun ComposeUiTest.railItem(label: String) =
        onNode(hasContentDescription(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun `a failed start shows the error, retry opens the database and onboarding starts`() = runComposeUiTest {
        val file = databaseFile()
        var failing = true
        // The factory reads failing on each attempt, so clearing the flag later makes the next
        // attempt succeed.
        val bootstrap = AppBootstrap {
            if (failing) throw DatabaseOpenException("disk unavailable") else openContainer(file)
        }
        // The first attempt runs before any UI exists and must leave the Error state.
        runBlocking { bootstrap.start() }
        assertIs<BootstrapState.Error>(bootstrap.state)
        setContent { ThemedMainContent(bootstrap, CoroutineScope(Dispatchers.Default), DesktopNavigator()) }
        // The shown message is the localized template with {reason} replaced by the exception's
        // message.
        onNodeWithText(Strings.startup_failed.replace("{reason}", "disk unavailable")).assertExists()

        failing = false
        onNodeWithText(Strings.retry).performClick()
        waitUntil(timeoutMillis = 10_000) { bootstrap.state is BootstrapState.Ready }
        // Exactly two attempts: the failed start and the retry.
        assertEquals(2, bootstrap.attempts)
        // Without a saved session the app opens on onboarding's sign-in step.
        waitForIdle()
        onNodeWithText(Strings.onboarding_signin_title).assertExists()
        bootstrap.shutdown()
    }

    @Test
    fun `the rail switches between the four sections`() = runComposeUiTest {
        val container = openContainer(databaseFile())
        val navigator = DesktopNavigator()
        setContent { SaatvaTheme(darkTheme = false) { SaatvaNavHost(container, navigator) } }

        railItem(Strings.calls).performClick()
        railItem(Strings.calls).assertIsSelected()
        // Each click must change the navigator's route, not only which tab is selected.
        assertEquals(NavRoutes.CALLS, navigator.currentRoute)

        railItem(Strings.settings).performClick()
        assertEquals(NavRoutes.SETTINGS, navigator.currentRoute)
        onNodeWithText(Strings.settings_group_account).assertExists()

        railItem(Strings.contacts).performClick()
        assertEquals(NavRoutes.CONTACTS, navigator.currentRoute)

        railItem(Strings.chats).performClick()
        railItem(Strings.chats).assertIsSelected()
        // The container was opened directly here rather than through a bootstrap, so the test
        // shuts it down itself.
        container.shutdown()
    }
}
