/*
 * Renders the settings panel for linking a new device. It reads everything from a DeviceLinkingUi
 * service and shows one view at a time, in priority order: a code to display, an incoming request
 * to approve or decline, a code-entry form for a waiting device, or candidate devices to invite.
 * Each emission from the service's change stream reruns an effect that reloads all state. Each
 * button launches its service call in a coroutine and then writes the result back into local
 * state. A shared inFlight flag disables the action buttons while a call runs, and a shared failed
 * flag shows one error line under the active view.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.DeviceId
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.launch

/**
 * New-device linking: approving a nearby request, entering a joining device's code,
 * or requesting to link with one of the candidate devices.
 */
val LocalDeviceLinking = staticCompositionLocalOf<DeviceLinkingUi?> { null }

@Composable
internal fun DeviceLinkingContent(service: DeviceLinkingUi) {
    // The collected value is used only as an effect key, so each new emission reloads the state
    // below; it is 0L until the first emission.
    val parties by service.changes.collectAsState(initial = 0L)

    // Candidate devices and devices awaiting a code.
    var candidates by remember(service) { mutableStateOf<List<DeviceId>?>(null) }
    // Null means no candidate list is available, which shows a different message from an empty
    // list.
    var awaiting by remember(service) { mutableStateOf(emptyList<DeviceId>()) }
    var hasRequest by remember(service) { mutableStateOf(false) }

    // Code to show and whether a link request was sent.
    var approvedCode by remember(service) { mutableStateOf<String?>(null) }
    // Set only from an invite result and cleared only after a confirm, so the wait message
    // persists across change-stream reloads.
    var requested by remember(service) { mutableStateOf(false) }

    // Holds at most six digits, because edits are filtered before being stored.
    var enteredCode by remember(service) { mutableStateOf("") }
    var inFlight by remember(service) { mutableStateOf(false) }
    // Reflects the latest call's outcome; it is cleared when a new call starts or the code is
    // edited.
    var failed by remember(service) { mutableStateOf(false) }
    // The scope is tied to this composition, so launched calls are cancelled if the panel leaves
    // the screen.
    val scope = rememberCoroutineScope()

    // Re-reads the values behind the top three branches but not candidates, so callers that need a
    // fresh list reload it themselves.
    fun refresh() {
        awaiting = service.awaitingCode()
        hasRequest = service.hasRequest()
        approvedCode = service.approvedCode()
    }

    // Runs on first composition and again whenever the service instance changes or the change
    // stream emits.
    LaunchedEffect(service, parties) {
        candidates = service.candidates()
        refresh()
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(Strings.link_new_device, style = MaterialTheme.typography.titleMedium)
        Text(Strings.device_link_intro, style = MaterialTheme.typography.bodyMedium)
        // The first true branch wins, so a shown code hides a pending request, and a request hides
        // code entry for awaiting devices.
        when {
            // The code to type on the other device.
            approvedCode != null -> Text(
                Strings.device_link_show_code.replace("{code}", approvedCode!!),
                style = MaterialTheme.typography.titleLarge,
            )
            // A device asked to link: explicit approve/decline.
            hasRequest -> {
                Text(Strings.device_link_request_title, style = MaterialTheme.typography.titleSmall)
                Text(Strings.device_link_request_body, style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // On completion, failed becomes the negation of the approve result, and the
                    // refresh may replace this view with the approved code.
                    Button(
                        onClick = {
                            inFlight = true
                            failed = false
                            scope.launch { failed = !service.approve(); inFlight = false; refresh() }
                        },
                        enabled = !inFlight,
                    ) { Text(Strings.device_link_approve) }
                    // Decline runs directly without a coroutine and refreshes at once, but it is
                    // still disabled while another call is in flight.
                    OutlinedButton(
                        onClick = { service.decline(); refresh() },
                        enabled = !inFlight,
                    ) { Text(Strings.device_link_decline) }
                }
            }
            // A device is awaiting the code.
            awaiting.isNotEmpty() -> {
                // Only the first awaiting device is handled; any others are shown once it leaves
                // the list.
                val device = awaiting.first()
                Text(Strings.device_link_enter_code, style = MaterialTheme.typography.bodyMedium)
                OutlinedTextField(
                    value = enteredCode,
                    onValueChange = {
                        enteredCode = it.filter(Char::isDigit).take(6)
                        failed = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(Strings.device_link_host_code) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
                // Enabled only with exactly six digits. For example, typing "12a3456" is stored as
                // "123456", which enables the button.
                Button(
                    onClick = {
                        inFlight = true
                        failed = false
                        scope.launch {
                            failed = !service.confirm(device, enteredCode)
                            // The code is cleared whether or not the confirm succeeded.
                            enteredCode = ""
                            inFlight = false
                            requested = false
                            // Resetting requested and reloading candidates lets the candidate list
                            // reappear once the awaiting device is handled.
                            candidates = service.candidates()
                            refresh()
                        }
                    },
                    enabled = !inFlight && enteredCode.length == 6,
                ) { Text(Strings.device_link_link) }
            }
            // No candidate list available.
            candidates == null -> Text(Strings.device_link_secondary, style = MaterialTheme.typography.bodyMedium)
            // Request sent: waiting for the other device.
            requested -> Text(Strings.device_link_wait, style = MaterialTheme.typography.bodyMedium)
            (candidates?.isNotEmpty() == true) -> {
                // Every row shows the same label without the device id. A successful invite
                // switches to the wait message unless a higher branch applies.
                candidates?.forEach { device ->
                    ListItem(
                        headlineContent = { Text(Strings.device_link_candidate) },
                        trailingContent = {
                            TextButton(
                                onClick = {
                                    inFlight = true
                                    failed = false
                                    scope.launch { requested = service.invite(device); failed = !requested; inFlight = false }
                                },
                                enabled = !inFlight,
                            ) { Text(Strings.device_link_request) }
                        },
                    )
                }
            }
            else -> Text(Strings.device_link_none, style = MaterialTheme.typography.bodyMedium)
        }
        // Stays visible under whichever branch is active, including after refreshes, until the
        // next action or code edit clears it.
        if (failed) {
            Text(Strings.device_link_failed, color = MaterialTheme.colorScheme.error)
        }
    }
}
