package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.SaatvaButton
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SaatvaTextField
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

private val LocalGroupFiles: ProvidableCompositionLocal<GroupPlatformFiles?> = staticCompositionLocalOf { null }

// Two steps: members are picked first, then the group gets its name and photo and is created.
@Composable
fun PrivateGroupCreation(client: PrivateGroupClient?, onBack: () -> Unit, onCreated: (GroupCreationOutcome) -> Unit) {
    val scope = rememberCoroutineScope()
    val files = LocalGroupFiles.current
    var people by remember { mutableStateOf<List<GroupPerson>>(emptyList()) }
    // Selected ids are kept as raw strings so rememberSaveable can restore them; people is
    // reloaded instead of saved.
    var selected by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    var details by rememberSaveable { mutableStateOf(false) }
    var name by rememberSaveable { mutableStateOf("") }
    var photo by remember { mutableStateOf<GroupPickedFile?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Does nothing without a client, so the picker shows an empty list with no error.
    fun load() {
        if (client == null) return
        scope.launch {
            busy = true
            error = null
            client.people()
                .onSuccess { people = it }
                .onFailure { error = GroupWords.errorFor(it.message) }
            busy = false
        }
    }

    LaunchedEffect(client) { load() }
    // The picked photo bytes are dropped when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { photo = null } }
    val selectedUsers = selected.map { UserId(it) }.toSet()

    // While a request is running, system back is swallowed; otherwise it returns from details to
    // the picker before leaving the screen.
    if (files != null) files.Back(true, { if (!busy) if (details) details = false else onBack() })
    if (!details) return GroupMemberPicker(
      Strings.new_group,
      people,
      selectedUsers,
      busy,
      error,
      { person -> selected = if (person.value in selected) selected - person.value else selected + person.value },
      onBack,
      { details = true; error = null },
      { load() },
    )
    val cleanName = name.trim()
    // The length and control-character checks run on the trimmed name and the raw name
    // respectively; the raw name is what createGroup receives.
    val canCreate =
      cleanName.isNotEmpty() &&
        cleanName.length <= 120 &&
        name.none(Char::isISOControl) &&
        selectedUsers.isNotEmpty()

    // The back arrow is hidden while busy so the step cannot change mid-request.
    SaatvaPage(GroupWords.details, onBack = if (busy) null else ({ details = false })) {
        LazyColumn(
      modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).align(Alignment.CenterHorizontally),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      item {
        GroupPhotoPicker(photo) {
          // Photos over 300 * 1024 bytes (307,200) are rejected with an error, and the current
          // photo stays; a null result means the user cancelled, so nothing changes.
          files?.pickImage { picked -> if (picked != null) if (picked.bytes.size <= 300 * 1024) photo = picked else error = GroupWords.invalidPhoto }
        }
      }
      item {
        SaatvaTextField(
          value = name,
          onValueChange = { if (it.length <= 120) name = it },
          label = { Text(Strings.group_name) },
          modifier = Modifier.fillMaxWidth(),
          enabled = !busy,
        )
      }
      item { Text(Strings.members, fontWeight = FontWeight.Bold) }
      // Only people who are both loaded and selected are listed; a selected id missing from people
      // still counts toward selectedUsers.
      items(people.filter { it.userId in selectedUsers }, key = { it.userId.value }) { person ->
        MemberRow(person, busy)
      }
      item {
        GroupMessage(error)
        SaatvaButton(Strings.create_group, {
          scope.launch {
            busy = true
            error = null
            // With no client, the call is skipped and busy just flips back to false.
            client?.createGroup(name, photo, selectedUsers)
              ?.onSuccess(onCreated)
              ?.onFailure { error = GroupWords.errorFor(it.message) }
            busy = false
          }
        }, modifier = Modifier.fillMaxWidth(), enabled = canCreate && !busy, loading = busy)
      }
        }
    }
}
