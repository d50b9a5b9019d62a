package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.localization.Strings

@Composable
fun GroupMemberPicker(
    title: String,
    people: List<GroupPerson>,
    selected: Set<UserId>,
    busy: Boolean,
    error: String?,
    onToggle: (UserId) -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onRetry: () -> Unit,
    nextLabel: String? = Strings.next,
) {
    // The search text survives configuration changes and process recreation, but the selection is
    // owned by the caller.
    val query = rememberSaveable { mutableStateOf("") }

    SaatvaPage(
        title = title,
        onBack = if (busy) null else onBack,
        trailingActions = {
            TextButton(
                onClick = onNext,
                enabled = selected.isNotEmpty() && !busy,
            ) {
                Text(nextLabel ?: "")
            }
        },
    ) {
        Column(
            modifier = Modifier.fillMaxSize().widthIn(max = 800.dp).align(Alignment.CenterHorizontally),
        ) {
            if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                label = { Text(Strings.search) },
                singleLine = true,
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The chips show only selected people who are in the current list, in list order;
                // a selected id with no matching person gets no chip. Tapping a chip deselects it
                // through the same toggle as the rows.
                items(people.filter { it.userId in selected }) { person ->
                    AssistChip(onClick = { onToggle(person.userId) }, label = { Text(person.name ?: "") })
                }
            }
            GroupError(error, onRetry)
            // The empty message appears only when nothing is loading and no error is shown, so it
            // never sits beside the progress bar or the retry block.
            if (people.isEmpty() && !busy && error == null) {
                Text(
                    GroupWords.noPeople,
                    modifier = Modifier.padding(16.dp),
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 24.dp),
            ) {
                // Keys are the lowercased user id, so two people whose ids differ only in letter
                // case would collide, and LazyColumn rejects duplicate keys. Every person stays in
                // the list even when filtered out, which keeps keys and scroll position stable
                // while typing.
                items(people, key = { it.userId.value.lowercase() }) { person ->
                    // Only people matching the search text (by name or e-mail) are shown
                    val key = query.value.trim().lowercase()
                    // A blank or all-space query matches everyone. A null name or e-mail counts as
                    // no match rather than failing.
                    val isMatch = key.isEmpty() ||
                            (person.name?.lowercase()?.contains(key) == true) ||
                            (person.email?.lowercase()?.contains(key) == true)

                    if (isMatch) {
                        SelectablePersonRow(
                            person = person,
                            selected = person.userId in selected,
                            enabled = !busy,
                            onToggle = { onToggle(person.userId) },
                        )
                    }
                }
            }
        }
    }
}
