/*
 * Renders Compose UI for legal documents: a link row and an agreement checkbox row that share one
 * opener. The opener looks up a document in the LegalPolicy from LocalLegalPolicy. If the document
 * has development or bundled text, it shows that text in an in-app dialog kept in remembered
 * state. Otherwise it hands the document's URL to the platform URI handler. Failures come back as
 * message strings: the link row forwards them to onMessage, and the agreement row shows them below
 * itself.
 */
package com.daldato.ui.legal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Changing a static local recomposes the whole subtree under the provider, not only the readers.
 * The default is used wherever no provider sets a policy.
 */
internal val LocalLegalPolicy: ProvidableCompositionLocal<LegalPolicy> = staticCompositionLocalOf { defaultLegalPolicy() }

/**
 * Because the when is an expression, it must cover every LegalDocument case to compile.
 */
internal fun legalTitle(document: LegalDocument): String = when (document) {
    LegalDocument.TERMS -> Strings.terms_and_conditions
    LegalDocument.PRIVACY -> Strings.privacy_policy
    LegalDocument.OPEN_SOURCE -> Strings.open_source_licences
}

/**
 * Returns a function that opens a legal document: in an in-app dialog when the
 * document has development or bundled text, otherwise in the browser. The
 * function returns a message to show, or null when the document was opened.
 */
@Composable
internal fun rememberLegalOpener(): (LegalDocument) -> String? {
    val uriHandler = LocalUriHandler.current
    val policy = LocalLegalPolicy.current
    // Holds the document shown in the dialog, or null when there is no dialog. The returned
    // function sets it, and dismissing or pressing Done clears it. Each caller of
    // rememberLegalOpener gets its own copy.
    var opened by remember { mutableStateOf<PublishedLegalDocument?>(null) }
    opened?.let { document ->
        LocalDialogPresenter.current.Content(
            title = "${legalTitle(document.document)} · ${document.version}",
            onDismiss = { opened = null },
        ) {
            Column(Modifier.fillMaxWidth().padding(24.dp)) {
                Text("${legalTitle(document.document)} · ${document.version}", style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(16.dp))
                // Limits the body to 480dp and scrolls inside it, so long text cannot push the
                // Done button out of view.
                Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                    // Only development text gets the unpublished notice. LegalDocumentBody prefers
                    // development text when both texts exist.
                    if (document.developmentText != null) {
                        Text(Strings.legal_dev_unpublished, style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.height(12.dp))
                    }
                    SelectionContainer {
                        LegalDocumentBody(document)
                    }
                }
                TextButton(onClick = { opened = null }) { Text(Strings.done) }
            }
        }
    }
    // Keyed on uriHandler and policy, so the lambda is rebuilt when either one changes. Writes to
    // opened inside it still reach the same remembered state.
    return remember(uriHandler, policy) {
        { document: LegalDocument ->
            val linked = policy.published(document)
            if (linked == null) {
                // Example: for PRIVACY with no published entry, "{document}" in
                // legal_doc_unavailable is replaced by the privacy_policy title.
                Strings.legal_doc_unavailable.replace("{document}", legalTitle(document))
            } else if (linked.developmentText != null || linked.bundledText != null) {
                opened = linked
                null
            } else {
                // Any exception thrown by openUri is turned into legal_browser_unavailable instead
                // of escaping the click handler.
                try {
                    uriHandler.openUri(linked.url)
                    null
                } catch (e: Exception) {
                    Strings.legal_browser_unavailable
                }
            }
        }
    }
}

@Composable
internal fun LegalLinkRow(
    document: LegalDocument,
    onMessage: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This row has its own opener and therefore its own dialog state.
    val open = rememberLegalOpener()
    val linked = LocalLegalPolicy.current.published(document)
    ListItem(
        headlineContent = { Text(legalTitle(document)) },
        supportingContent = {
            Text(
                if (linked != null) {
                    // Example: for version "2" with bundled text, "{version}" is replaced by "2"
                    // and then " · " and opens_in_app are appended. The suffix depends only on
                    // bundledText.
                    Strings.legal_version.replace(
                        "{version}",
                        linked.version,
                    ) + " · " + if (linked.bundledText != null) Strings.opens_in_app else Strings.opens_in_browser
                } else {
                    Strings.not_available_right_now
                },
            )
        },
        leadingContent = {
            SaatvaIcon(
                if (document == LegalDocument.PRIVACY) AppIcon.Privacy else AppIcon.Document,
                contentDescription = null,
            )
        },
        trailingContent = { SaatvaIcon(AppIcon.OpenFull, contentDescription = null, enabled = linked != null) },
        modifier = modifier.clickable(role = Role.Button, onClick = { open(document)?.let(onMessage) }),
    )
}

/**
 * Checkbox row for accepting an agreement, with buttons that open the terms and
 * the privacy policy. Space toggles the checkbox on key release; the key-down
 * event is consumed.
 */
@Composable
internal fun LegalAgreement(
    agreed: Boolean,
    onAgreedChange: (Boolean) -> Unit,
    enabled: Boolean,
    agreementText: String,
    modifier: Modifier = Modifier,
) {
    // Holds the last result of open. A successful open sets it back to null, which clears an
    // earlier error.
    var message by remember { mutableStateOf<String?>(null) }
    val open = rememberLegalOpener()
    Column(modifier = modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { message = open(LegalDocument.TERMS) }) { Text(Strings.terms_short) }
            OutlinedButton(onClick = { message = open(LegalDocument.PRIVACY) }) { Text(Strings.privacy_short) }
        }
        // When enabled, Space returns true on both key-down and key-up, so the press does not
        // travel further and toggles exactly once, on release. Other keys, or any key while
        // disabled, return false and reach later handlers.
        val spaceKey = Modifier.onPreviewKeyEvent { event ->
            if (!enabled || event.key != Key.Spacebar) return@onPreviewKeyEvent false
            when (event.type) {
                KeyEventType.KeyDown -> true
                KeyEventType.KeyUp -> { onAgreedChange(!agreed); true }
                else -> false
            }
        }
        // The semantics merges the checkbox and text into one node described by agreementText.
        // toggleable makes the whole row, at least 48dp tall, the checkbox target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(top = 8.dp)
                .semantics(mergeDescendants = true) { contentDescription = agreementText }
                .then(spaceKey)
                .toggleable(
                    value = agreed,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = onAgreedChange,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null onCheckedChange makes the Checkbox display-only, so the row's toggleable is
            // the single handler for taps.
            Checkbox(checked = agreed, onCheckedChange = null, enabled = enabled)
            Spacer(Modifier.width(8.dp))
            Text(agreementText, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        }
        // Shown under the checkbox row until a later open replaces or clears it.
        message?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp).semantics { legalMessageSemantics() },
            )
        }
    }
}

/** The policy used where none is provided: nothing is published. */
internal fun defaultLegalPolicy(): LegalPolicy = UnavailableLegalPolicy

/** The document's own text: the development text, or the bundled text. */
@Composable
internal fun LegalDocumentBody(document: PublishedLegalDocument) {
    // orEmpty gives empty text when both are null. The opener only opens the dialog when one of
    // them is non-null.
    Text(document.developmentText ?: document.bundledText.orEmpty())
}

/** Messages about opening a document are announced politely by screen readers. */
internal fun SemanticsPropertyReceiver.legalMessageSemantics() {
    // Polite announcements wait for current speech to finish instead of interrupting it.
    liveRegion = LiveRegionMode.Polite
}
