/*
 * Keeps the wrapped onboarding content hidden until the user confirms a mobile number. The gate
 * takes an optional service from a composition local and loads its status once per service
 * instance. It then shows a spinner, the confirmation screen or the content. The screen is a
 * two-step flow: the user types digits after a fixed dial-code prefix, then approves the formatted
 * number before it is sent to the service. On success a callback changes only the gate's local
 * status, so the service is not asked again.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

/**
 * User-confirmed-mobile gate. Loads the confirmation status and, while it is `REQUIRED`, shows the
 * mobile confirmation screen instead of [content]; once the user confirms their number it flips to
 * `USER_CONFIRMED` in the same session. Pass-through when no service is provided.
 */
@Composable
fun MobileConfirmationGate(content: @Composable () -> Unit) {
    val service = LocalMobileConfirmation.current
    if (service == null) {
        content()
        return
    }
    // Both states are keyed on the service, like the effect below, so a new service instance
    // resets them and triggers a fresh load.
    var status by remember(service) { mutableStateOf<ContactVerificationStatus?>(null) }
    var loaded by remember(service) { mutableStateOf(false) }
    LaunchedEffect(service) {
        status = service.status()
        // The separate loaded flag tells "not fetched yet" apart from a null status; once loaded,
        // any status other than REQUIRED shows the content.
        loaded = true
    }
    when {
        !loaded -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        status == ContactVerificationStatus.REQUIRED -> MobileConfirmationScreen(service) { status = ContactVerificationStatus.USER_CONFIRMED }
        else -> content()
    }
}

@Composable
private fun MobileConfirmationScreen(service: MobileConfirmationService, onConfirmed: () -> Unit) {
    val scope = rememberCoroutineScope()
    val dial = DialCodes.default
    // These states are remembered without keys, so they last only while the screen stays composed;
    // confirming switches between the entry step and the question step.
    var number by remember { mutableStateOf("") }
    var confirming by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the current digits, and it enables Continue only for
    // a number that passes the check.
    val valid = VerificationInput.isValidMobile(dial, number)

    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.fillMaxWidth().widthIn(max = 460.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(Strings.mobile_confirm_title, style = MaterialTheme.typography.headlineSmall)
            Text(Strings.mobile_confirm_sub, style = MaterialTheme.typography.bodyMedium)

            if (!confirming) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Fixed dial-code prefix.
                    Text("+${dial.code}", style = MaterialTheme.typography.bodyLarge)
                    // Input is reduced to digits and capped at 15 characters, so "12-34 56"
                    // becomes "123456". Any edit clears the error message.
                    OutlinedTextField(
                        value = number,
                        onValueChange = { number = it.filter(Char::isDigit).take(15); failed = false },
                        modifier = Modifier.weight(1f),
                        label = { Text(Strings.mobile_confirm_number_label) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                    )
                }
                Button(onClick = { confirming = true }, modifier = Modifier.fillMaxWidth(), enabled = valid) {
                    Text(Strings.mobile_confirm_continue)
                }
            } else {
                // The {number} placeholder in the localized question is replaced with the dial
                // code and number, formatted for display.
                Text(
                    Strings.mobile_confirm_question.replace("{number}", formatMobileForConfirmation(dial, number)),
                    style = MaterialTheme.typography.titleMedium,
                )
                // While saving, both buttons are disabled, so the user can't send a second confirm
                // or go back during a request.
                Button(
                    onClick = {
                        saving = true
                        failed = false
                        scope.launch {
                            val saved = service.confirm(VerificationInput.mobileDestination(dial, number))
                            // If confirm returns false, the flow stays on the question step and
                            // shows the error. If it returns true, the gate's status changes and
                            // this screen leaves composition.
                            saving = false
                            if (saved) onConfirmed() else failed = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                ) { Text(Strings.mobile_confirm_yes_continue) }
                // Going back keeps the typed number, so the user edits it rather than retyping it.
                OutlinedButton(onClick = { confirming = false }, modifier = Modifier.fillMaxWidth(), enabled = !saving) {
                    Text(Strings.mobile_confirm_edit)
                }
            }

            // Shown under either step, and cleared when the user types or retries.
            if (failed) Text(Strings.mobile_confirm_failed, color = MaterialTheme.colorScheme.error)
        }
    }
}
