/*
 * Draws the Chats tab's special pages: a notes-to-self page, and the assistant conversation with
 * its mode, personalize and memory sheets. Both pages take their services from composition locals.
 * They launch suspend calls on a remembered scope and turn each result into a notice string. The
 * conversation keeps its thread, persona, mode, temporary flag and intro flag in VayaSession,
 * while sheet, menu, dialog, draft and sending state are remembered locally. Memory changes go
 * through vayaMemoryAct, which shows the outcome and bumps a reload counter that re-runs the entry
 * load. Menu and row actions are small function classes holding the MutableState they flip.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The Chats tab's special entries: Me when [ChatsSpecialEntryState.target] is ME, else Vaya. */
@Composable
fun ChatsSpecialEntryHost(onBack: (() -> Unit)?, modifier: Modifier = Modifier) {
    // ChatsSpecialEntryState.target picks the page each time this recomposes.
    when (ChatsSpecialEntryState.target) {
        ChatsSpecialEntry.ME -> MeScreen(onBack, modifier)
        ChatsSpecialEntry.VAYA -> VayaConversation(onBack, modifier)
    }
}

/** Notes to self: the saved items and a composer. */
@Composable
private fun MeScreen(onBack: (() -> Unit)?, modifier: Modifier) {
    // A null self chat shows only the unavailable text; the list and composer are skipped.
    val chat = LocalSelfChat.current
    val scope = rememberCoroutineScope()
    var draft by remember { mutableStateOf("") }
    var notice by remember { mutableStateOf<String?>(null) }
    SaatvaPage(Strings.me_title, modifier, subtitle = Strings.me_subtitle, onBack = onBack) {
        if (chat == null) {
            Text(Strings.me_unavailable, Modifier.padding(16.dp))
            // This returns from the page's content lambda only, not from MeScreen.
            return@SaatvaPage
        }
        // collectAsState makes the list recompose each time the chat's items change.
        val items by chat.items.collectAsState()
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The empty text and the LazyColumn share one Box, so the hint is drawn beneath the
            // list and not in place of it.
            if (items.isEmpty()) Text(Strings.me_empty, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by item id, so saved items keep their identity as the list
                // changes.
                items(items, key = { it.id }) { item ->
                    Surface(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Column(Modifier.padding(10.dp)) {
                            // Only LINK gets the link label; any other kind is labelled as text.
                            Text(if (item.kind == SelfItemKind.LINK) Strings.me_kind_link else Strings.me_kind_text, style = MaterialTheme.typography.labelSmall)
                            Text(item.text)
                        }
                    }
                }
            }
        }
        // The notice holds the last send failure; a successful send clears it.
        notice?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(draft, { draft = it }, Modifier.weight(1f), placeholder = { Text(Strings.me_composer_hint) })
            IconButton(
                onClick = {
                    val text = draft.trim()
                    scope.launch {
                        // The trimmed text is captured before launching. The draft is cleared only
                        // on Done, so a failed send keeps what the user typed and shows the reason
                        // instead.
                        when (val result = chat.send(text)) {
                            VayaResult.Done -> { draft = ""; notice = null }
                            is VayaResult.Unavailable -> notice = result.reason
                        }
                    }
                },
                enabled = draft.isNotBlank(),
            ) { SaatvaIcon(AppIcon.Send, Strings.send) }
        }
    }
}

/** The assistant conversation: intro, thread, allowance, composer and its sheets. */
@Composable
private fun VayaConversation(onBack: (() -> Unit)?, modifier: Modifier) {
    val service = LocalVayaService.current
    val memoryStore = LocalVayaMemoryStore.current
    // allowance drives whether the composer is enabled, the allowance text and the paid options
    // below.
    val allowance by service.allowance.collectAsState()
    val scope = rememberCoroutineScope()
    // A single enum holds the open sheet, so at most one of modes, personalize and memory is shown
    // at a time.
    val sheet = remember { mutableStateOf(VayaSheet.NONE) }
    val menuOpen = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Runs again whenever the service changes. On success the persona is always replaced, but
    // saved lines are added only outside a temporary chat and only into an empty thread, so coming
    // back does not duplicate the session's lines. A failed load changes nothing.
    LaunchedEffect(service) {
        service.load().onSuccess { (persona, lines) ->
            VayaSession.persona = persona
            if (!VayaSession.temporary && VayaSession.lines.isEmpty()) VayaSession.lines.addAll(lines)
        }
    }
    // The persona is read from VayaSession, so a saved personalization shows up in the title and
    // placeholder on the next recomposition.
    val persona = VayaSession.persona
    SaatvaPage(
        persona.displayName,
        modifier,
        subtitle = if (VayaSession.temporary) Strings.vaya_temporary_note else Strings.vaya_tagline,
        onBack = onBack,
        trailingActions = {
            AssistChip(
                onClick = VayaConversationModesSheet(sheet),
                label = { Text(modeLabel(VayaSession.mode)) },
                modifier = Modifier.semantics(properties = VayaConversationModeDescription),
            )
            Box {
                // The menu's open state is handed to VayaConversationMenuItems along with the
                // sheet and delete flags.
                IconButton(onClick = { menuOpen.value = true }) { SaatvaIcon(AppIcon.More, Strings.more_options) }
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                    with(VayaConversationMenuItems(menuOpen, sheet, confirmDelete)) { invoke() }
                }
            }
        },
    ) {
        // Until the intro is done, only the intro is drawn, and the thread and composer are
        // skipped by the return below.
        if (!VayaSession.introDone) {
            Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The {name} placeholder is replaced with the persona's display name.
                Text(Strings.vaya_meet.replace("{name}", persona.displayName), style = MaterialTheme.typography.headlineSmall)
                listOf(Strings.vaya_intro_line, Strings.vaya_intro_day, Strings.vaya_intro_question, Strings.vaya_intro_decision, Strings.vaya_intro_listen)
                    .forEach { Text(it) }
                Text(Strings.vaya_disclosure, style = MaterialTheme.typography.bodySmall)
                Button(onClick = VayaConversationIntroDone) { Text(Strings.vaya_start_talking) }
            }
            return@SaatvaPage
        }
        // A missing memory store is replaced by UnavailableVayaMemory, so the list content always
        // has a store to call.
        val listContent = VayaConversationListContent(persona, memoryStore ?: UnavailableVayaMemory, notice)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) { with(listContent) { invoke() } }
        notice.value?.let { Text(it, Modifier.padding(horizontal = 16.dp).semantics(properties = VayaConversationLiveRegion)) }
        allowanceText(allowance)?.let { Text(it, Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall) }
        // Paid options appear only when showPaidOptions allows it for the current allowance.
        if (showPaidOptions(allowance)) {
            PaidOptions(service, scope, VayaConversationNotice(notice))
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The composer is disabled when canSendToVaya refuses the allowance; its height is
            // capped at 160dp.
            OutlinedTextField(
                draft,
                { draft = it },
                Modifier.weight(1f).heightIn(max = 160.dp),
                enabled = canSendToVaya(allowance),
                placeholder = { Text(Strings.vaya_composer_hint.replace("{name}", persona.displayName)) },
            )
            // Sending needs the allowance to allow it, non-blank text and no reply still pending.
            // The user's line is added and the draft cleared at once; sending blocks a second send
            // until the reply is handled.
            IconButton(
                enabled = canSendToVaya(allowance) && draft.isNotBlank() && !sending,
                onClick = {
                    val text = draft.trim()
                    draft = ""
                    VayaSession.lines.add(VayaLine(fromUser = true, text = text))
                    sending = true
                    scope.launch {
                        // Mode, temporary flag and persona are read from the session at send time.
                        // Only a Message adds an assistant line; the other replies set a notice,
                        // and the user's line stays in the thread.
                        when (val reply = service.send(text, VayaSession.mode, VayaSession.temporary, VayaSession.persona)) {
                            is VayaReply.Message -> VayaSession.lines.add(VayaLine(fromUser = false, text = reply.text))
                            VayaReply.AllowanceExhausted -> notice.value = Strings.vaya_allowance_exhausted
                            is VayaReply.Unavailable -> notice.value = reply.reason
                        }
                        // sending is reset after any handled reply, which enables the send button
                        // again.
                        sending = false
                    }
                },
            ) { SaatvaIcon(AppIcon.Send, Strings.send) }
        }
    }

    // The sheets are drawn outside the page content, and each one closes by setting the sheet back
    // to NONE.
    when (sheet.value) {
        VayaSheet.NONE -> Unit
        VayaSheet.MODES -> LocalSheetPresenter.current.Sheet(Strings.vaya_choose_mode, { sheet.value = VayaSheet.NONE }) {
            Column {
                // Picking a mode sets the session mode and closes the sheet in one tap.
                VayaMode.entries.forEach { mode ->
                    TextButton(onClick = { VayaSession.mode = mode; sheet.value = VayaSheet.NONE }) { Text(modeLabel(mode)) }
                }
            }
        }
        VayaSheet.PERSONALIZE -> PersonalizeSheet(service, scope, notice) { sheet.value = VayaSheet.NONE }
        VayaSheet.MEMORY -> MemorySheet(memoryStore, scope) { sheet.value = VayaSheet.NONE }
    }
    // The dialog is dismissed before the delete starts. The thread is cleared only when the result
    // is Done, and the notice is set for every result.
    if (confirmDelete.value) {
        ConfirmDialog(
            title = Strings.vaya_delete_conversation,
            message = Strings.vaya_delete_conversation_confirm,
            onConfirm = {
                confirmDelete.value = false
                scope.launch {
                    val result = service.deleteConversation()
                    if (result == VayaResult.Done) VayaSession.lines.clear()
                    notice.value = vayaResultMessage(result, Strings.vaya_delete_conversation)
                }
            },
            onDismiss = { confirmDelete.value = false },
            confirmLabel = Strings.delete,
        )
    }
}

@Composable
private fun PaidOptions(service: VayaService, scope: CoroutineScope, onNotice: (String) -> Unit) {
    // Offers start empty, so the unavailable text also shows while they load.
    var offers by remember { mutableStateOf<List<VayaOffer>>(emptyList()) }
    // The offers are fetched again whenever the service changes.
    LaunchedEffect(service) { offers = service.offers() }
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(Strings.vaya_paid_body, style = MaterialTheme.typography.bodySmall)
        if (offers.isEmpty()) Text(Strings.vaya_paid_unavailable, style = MaterialTheme.typography.bodySmall)
        offers.forEach { offer ->
            TextButton(onClick = { scope.launch { onNotice(vayaResultMessage(service.purchase(offer), Strings.vaya_paid_active)) } }) {
                // A null priceText shows the price-unavailable text after the offer label.
                Text("${offerLabel(offer.kind)} ${offer.priceText ?: Strings.vaya_price_unavailable}")
            }
        }
    }
}

@Composable
private fun PersonalizeSheet(service: VayaService, scope: CoroutineScope, notice: MutableState<String?>, onClose: () -> Unit) {
    // The sheet edits a local copy, taken once when it opens; VayaSession changes only after a
    // successful save.
    var persona by remember { mutableStateOf(VayaSession.persona) }
    LocalSheetPresenter.current.Sheet(Strings.vaya_personalize, onClose) {
        LazyColumn(Modifier.heightIn(max = 520.dp)) {
            item {
                OutlinedTextField(
                    persona.name,
                    { if (it.length <= VayaPersona.MAX_NAME) persona = persona.copy(name = it) },
                    label = { Text(Strings.vaya_name) },
                    singleLine = true,
                )
            }
            item { ChoiceRow(Strings.vaya_identity, VayaIdentity.entries, persona.identity, ::identityLabel) { persona = persona.copy(identity = it) } }
            item { ChoiceRow(Strings.vaya_age_range, VayaAgeRange.entries, persona.ageRange, ::ageLabel) { persona = persona.copy(ageRange = it) } }
            item { ChoiceRow(Strings.vaya_relationship, VayaRelationship.entries, persona.relationship, ::relationshipLabel) { persona = persona.copy(relationship = it) } }
            item {
                Text(Strings.vaya_personality, style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    VayaPersonality.entries.forEach { trait ->
                        FilterChip(
                            selected = trait in persona.personality,
                            onClick = {
                                val next = if (trait in persona.personality) persona.personality - trait else persona.personality + trait
                                if (next.isNotEmpty()) persona = persona.copy(personality = next)
                            },
                            label = { Text(personalityLabel(trait)) },
                        )
                    }
                }
            }
            item { ChoiceRow(Strings.vaya_conversation_style, VayaConversationStyle.entries, persona.style, ::styleLabel) { persona = persona.copy(style = it) } }
            item { ChoiceRow(Strings.vaya_expression, VayaExpression.entries, persona.expression, ::expressionLabel) { persona = persona.copy(expression = it) } }
            item { ChoiceRow(Strings.vaya_memory_preference, VayaMemoryPreference.entries, persona.memory, ::memoryPrefLabel) { persona = persona.copy(memory = it) } }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        scope.launch {
                            // The session persona is updated only on Done; the notice is set and
                            // the sheet closes whatever the result.
                            val result = service.savePersona(persona)
                            if (result == VayaResult.Done) VayaSession.persona = persona
                            notice.value = vayaResultMessage(result, Strings.vaya_personalize_saved)
                            onClose()
                        }
                    }) { Text(Strings.save) }
                    TextButton(onClick = onClose) { Text(Strings.cancel) }
                }
            }
        }
    }
}

/**
 * Single choice: a chip is selected when its option equals selected, and picking one hands it to
 * onPick; options keep their given order.
 */
@Composable
private fun <T> ChoiceRow(title: String, options: List<T>, selected: T, label: (T) -> String, onPick: (T) -> Unit) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            options.forEach { option ->
                FilterChip(selected = option == selected, onClick = { onPick(option) }, label = { Text(label(option)) })
            }
        }
    }
}

@Composable
private fun MemorySheet(memory: VayaMemoryStore?, scope: CoroutineScope, onClose: () -> Unit) {
    // reload is a counter used as an effect key; bumping it re-runs the load below.
    val reload = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<VayaMemoryEntry?>(null) }
    val confirmAll = remember { mutableStateOf(false) }
    // loaded stays null until the first load finishes, and memoryUiState decides how that null is
    // shown.
    var loaded by remember { mutableStateOf<Result<List<VayaMemoryEntry>>?>(null) }
    // With no store, memory?.entries() yields null, so loaded stays null.
    LaunchedEffect(memory, reload.value) { loaded = memory?.entries() }
    val state = memoryUiState(memory, loaded)
    LocalSheetPresenter.current.Sheet(Strings.vaya_manage_memory, onClose) {
        Column(Modifier.heightIn(max = 520.dp)) {
            Text(Strings.vaya_memory_explainer, style = MaterialTheme.typography.bodySmall)
            if (message.value.isNotEmpty()) Text(message.value)
            when (state) {
                VayaMemoryUiState.Loading -> Text(Strings.loading)
                VayaMemoryUiState.Empty -> Text(Strings.vaya_memory_empty)
                VayaMemoryUiState.Unavailable -> Text(Strings.vaya_memory_unavailable)
                is VayaMemoryUiState.Failure -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is VayaMemoryUiState.Entries -> if (memory != null) {
                    val content = VayaMemoryEntriesContent(state, editing, memory, scope, message, reload)
                    // fill = false lets the list shrink to its rows inside the 520dp cap, keeping
                    // the buttons below in view.
                    LazyColumn(Modifier.weight(1f, fill = false)) { content(this) }
                    TextButton(onClick = VayaMemoryConfirmAll(confirmAll)) { Text(Strings.vaya_forget_everything) }
                }
            }
            TextButton(onClick = onClose) { Text(Strings.close) }
        }
    }
    // Confirming closes the dialog first, then clears everything through vayaMemoryAct, which
    // reports the outcome and reloads.
    if (confirmAll.value && memory != null) {
        ConfirmDialog(
            title = Strings.vaya_forget_everything,
            message = Strings.vaya_delete_memory_confirm,
            onConfirm = {
                confirmAll.value = false
                vayaMemoryAct(memory, scope, message, reload, vayaMemoryForgetAllAction(), Strings.vaya_memory_cleared)
            },
            onDismiss = { confirmAll.value = false },
            confirmLabel = Strings.vaya_forget_everything,
        )
    }
}

/** Runs one memory action, shows its outcome and reloads the list. */
internal fun vayaMemoryAct(
    memory: VayaMemoryStore,
    scope: CoroutineScope,
    message: MutableState<String>,
    reload: MutableState<Int>,
    action: suspend (VayaMemoryStore) -> VayaResult,
    done: String,
) {
    // The message is set from the action's result, and reload is bumped after every action, failed
    // ones included, so the list is always re-read.
    scope.launch {
        message.value = vayaResultMessage(action(memory), done)
        reload.value++
    }
}

/**
 * The key for position index is that entry's id, so rows keep their identity across reloads.
 */
internal class VayaMemoryEntryKey(private val items: List<VayaMemoryEntry>) : (Int) -> Any {
    override fun invoke(index: Int): Any = items[index].id
}

/**
 * Every row reports the same content type whatever the index, so all rows share one type.
 */
internal class VayaMemoryEntryContentType(private val items: List<VayaMemoryEntry>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = "memory"
}

/** One memory row: its text with edit (when the store allows it) and forget. */
internal fun VayaMemoryEntryItem(
    items: List<VayaMemoryEntry>,
    state: VayaMemoryUiState.Entries,
    editing: MutableState<VayaMemoryEntry?>,
    memory: VayaMemoryStore,
    scope: CoroutineScope,
    message: MutableState<String>,
    reload: MutableState<Int>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    if (editing.value == entry) {
        // The edit text is remembered per entry, so starting to edit another entry starts from
        // that entry's text.
        val text = remember(entry) { mutableStateOf(entry.text) }
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            // Each change to the edit field goes through VayaMemoryTextLimit.
            OutlinedTextField(text.value, VayaMemoryTextLimit(text), Modifier.fillMaxWidth())
            Row {
                TextButton(onClick = VayaMemoryEditAndClose(entry, text, memory, scope, message, reload, editing)) { Text(Strings.save) }
                TextButton(onClick = VayaMemoryEditingReset(editing)) { Text(Strings.cancel) }
            }
        }
    } else {
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(entry.text, Modifier.weight(1f))
            // The edit button appears only when the state's canEdit is set.
            if (state.canEdit) TextButton(onClick = { editing.value = entry }) { Text(Strings.edit) }
            // Forget goes through vayaMemoryAct with the entry's id, so the outcome is shown and
            // the list reloads.
            TextButton(onClick = {
                vayaMemoryAct(memory, scope, message, reload, { it.forget(entry.id) }, Strings.vaya_forgotten)
            }) { Text(Strings.vaya_delete_memory) }
        }
    }
}

/** One line of the assistant thread, with remember/forget for the assistant's answers. */
@Composable
internal fun VayaBubble(line: VayaLine, expertName: String, memory: VayaMemoryStore?, onNotice: (String) -> Unit) {
    // Each bubble has its own scope, so a remember or forget still running is cancelled when the
    // bubble leaves composition.
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (line.fromUser) Arrangement.End else Arrangement.Start,
    ) {
        Surface(
            color = if (line.fromUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier.widthIn(max = 520.dp),
        ) {
            Column(Modifier.padding(10.dp)) {
                // The persona's name labels only assistant lines; user lines align to the end in
                // the primary container colour.
                if (!line.fromUser) Text(expertName, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                Text(line.text)
                // The remember and forget buttons depend only on a store being given; each turns
                // its result into a notice through onNotice.
                if (memory != null) {
                    Row {
                        TextButton(onClick = {
                            scope.launch { onNotice(vayaResultMessage(memory.remember(line.text), Strings.vaya_remembered)) }
                        }) { Text(Strings.vaya_remember_this, style = MaterialTheme.typography.labelSmall) }
                        TextButton(onClick = {
                            scope.launch { onNotice(vayaResultMessage(memory.forgetMessage(line.text), Strings.vaya_forgotten)) }
                        }) { Text(Strings.vaya_forget_this, style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}

/** The memory store used while none is provided: every request answers unavailable. */
private object UnavailableVayaMemory : VayaMemoryStore {
    /**
     * A getter, so each call builds a fresh Unavailable with Strings' current text.
     */
    private val none get() = VayaResult.Unavailable(Strings.vaya_memory_unavailable)
    override val supportsEdit: Boolean = false
    /**
     * The entry load reports a failure carrying the same unavailable text that the other calls
     * return.
     */
    override suspend fun entries(): Result<List<VayaMemoryEntry>> = Result.failure(IllegalStateException(Strings.vaya_memory_unavailable))
    override suspend fun remember(text: String): VayaResult = none
    override suspend fun forget(id: String): VayaResult = none
    override suspend fun forgetMessage(text: String): VayaResult = none
    override suspend fun edit(id: String, text: String): VayaResult = none
    override suspend fun forgetAll(): VayaResult = none
}

/**
 * Getters, so each read returns Strings' current value, not one captured on first access.
 */
internal val vayaPersonalizeLabel: String get() = Strings.vaya_personalize
internal val vayaManageMemoryLabel: String get() = Strings.vaya_manage_memory
internal val vayaTemporaryChatLabel: String get() = Strings.vaya_temporary_chat
internal val vayaDeleteConversationLabel: String get() = Strings.vaya_delete_conversation

/**
 * Closes the menu before opening the personalize sheet.
 */
internal class VayaPersonalizeAction(private val menuOpen: MutableState<Boolean>, private val sheet: MutableState<VayaSheet>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        sheet.value = VayaSheet.PERSONALIZE
    }
}

/**
 * Closes the menu before opening the memory sheet.
 */
internal class VayaManageMemoryAction(private val menuOpen: MutableState<Boolean>, private val sheet: MutableState<VayaSheet>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        sheet.value = VayaSheet.MEMORY
    }
}

internal class VayaTemporaryChatAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        // Flipping the temporary flag changes the subtitle and the flag passed with each send, and
        // stops loaded history from being added to an empty thread.
        VayaSession.temporary = !VayaSession.temporary
    }
}

/**
 * Only opens the confirmation; the delete itself runs when the dialog is confirmed.
 */
internal class VayaDeleteConversationAction(private val menuOpen: MutableState<Boolean>, private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        confirmDelete.value = true
    }
}
