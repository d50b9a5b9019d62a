package com.daldato.ui.chats

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.Strings
import com.daldato.ui.media.MediaUi
import kotlinx.datetime.Instant

/**
 * Shared mapping from domain models to UI models. The list preview and message bubbles
 * show display names and text, or a localized placeholder where none is available.
 * Pure functions, no Compose.
 */
object ChatPresentation {

    /** Build a userId → display-name map from the contacts. */
    fun contactNames(contacts: List<Contact>): Map<UserId, String> = buildMap {
        // A contact without a user id is skipped. When two contacts share a user id, the later one
        // in the list wins.
        contacts.forEach { contact ->
            contact.contactUserId?.let { put(it, contact.displayName) }
        }
    }

    /** A conversation title never exposes raw ids; unknown 1:1 peers get a localized fallback. */
    fun title(conversation: Conversation, names: Map<UserId, String>): String {
        // An explicit title wins only when it has non-whitespace content; a blank title falls
        // through to participant names.
        conversation.title?.takeIf { it.isNotBlank() }?.let { return it }
        // This includes every participant with a known name, so the current user can appear in the
        // title if the current user is in names. Participants not in names are dropped rather than
        // shown as ids.
        val others = conversation.participants.mapNotNull { names[it.userId] }
        return when {
            others.isNotEmpty() -> others.joinToString(", ")
            conversation.type == ConversationType.GROUP -> Strings.unnamed_group
            else -> Strings.unknown_contact
        }
    }

    /**
     * Disabled notifications mute the chat with no time limit. A muteUntil at or before now counts
     * as expired, and a null muteUntil is not a mute.
     */
    fun isMuted(conversation: Conversation, now: Instant): Boolean =
        !conversation.settings.notificationsEnabled ||
            (conversation.settings.muteUntil?.let { it > now } ?: false)

    /**
     * inThread does not change the result; list previews and thread bubbles get the same text.
     */
    fun bodyText(message: Message, inThread: Boolean = false): String {
        // Deletion is checked before type, so a deleted message never shows its cached content.
        if (message.deletedAt != null) return Strings.message_deleted
        val cache = message.plaintextCache
        return when (message.type) {
            // TEXT and SYSTEM show their decrypted content. Media types show a type label, and
            // their caption is exposed separately as mediaCaption.
            MessageType.TEXT -> cache?.content ?: Strings.message_unavailable
            MessageType.IMAGE -> Strings.photo
            MessageType.VIDEO -> Strings.video
            MessageType.DOCUMENT -> Strings.document
            MessageType.VOICE -> Strings.voice_message
            MessageType.CONTACT -> Strings.contact_card
            MessageType.LOCATION -> Strings.location
            MessageType.PAYMENT -> Strings.payments
            MessageType.CALL_CARD -> Strings.call_card_title
            MessageType.SYSTEM -> cache?.content ?: Strings.system_message
        }
    }

    /**
     * The preview body plus the sender's display-name prefix for GROUP chats. A sender
     * that does not resolve shows the body alone; own messages are unprefixed.
     */
    private fun groupPreview(
        conversation: Conversation,
        lastMessage: Message,
        names: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        ownDevices: Set<DeviceId>,
    ): String {
        val body = bodyText(lastMessage)
        // Only GROUP chats get a sender prefix; 1:1 previews are the body alone.
        if (conversation.type != ConversationType.GROUP) return body
        val isMine = lastMessage.senderDeviceId == currentDeviceId ||
            lastMessage.senderDeviceId in ownDevices
        if (isMine) return body
        val user = lastMessage.senderDeviceId.senderUser(conversation)
        val senderName = user?.let { names[it] }
        // For example, "Asha: Photo" when the sender resolves to Asha.
        return if (senderName.isNullOrBlank()) body else "$senderName: $body"
    }

    fun toListItem(
        conversation: Conversation,
        lastMessage: Message?,
        names: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        now: Instant,
        ownDevices: Set<DeviceId> = emptySet(),
    ): ChatListItemUi = ChatListItemUi(
        conversationId = conversation.conversationId,
        title = title(conversation, names),
        isGroup = conversation.type == ConversationType.GROUP,
        preview = lastMessage?.let { groupPreview(conversation, it, names, currentDeviceId, ownDevices) },
        previewFromMe = lastMessage != null &&
            (lastMessage.senderDeviceId == currentDeviceId || lastMessage.senderDeviceId in ownDevices),
        lastStatus = lastMessage?.status,
        timestamp = lastMessage?.sentAt ?: conversation.updatedAt,
        unreadCount = conversation.unreadCount,
        pinned = conversation.pinned,
        muted = isMuted(conversation, now),
        archived = conversation.archived,
        draft = conversation.draft,
        disappearing = conversation.settings.disappearingTimerSeconds != null,
    )

    /** Pinned first, then newest-first by last-activity time. */
    fun sort(items: List<ChatListItemUi>): List<ChatListItemUi> =
        items.sortedWith(
            compareByDescending<ChatListItemUi> { it.pinned }
                .thenByDescending { it.timestamp },
        )

    /**
     * Matches title or preview, ignoring case, anywhere in the string. A blank query returns the
     * input list unchanged.
     */
    fun filter(items: List<ChatListItemUi>, query: String): List<ChatListItemUi> {
        if (query.isBlank()) return items
        return items.filter {
            it.title.contains(query, ignoreCase = true) ||
                it.preview?.contains(query, ignoreCase = true) == true
        }
    }

    /**
     * The first participant whose deviceIds contain this device decides the user; null when the
     * conversation is null or no participant lists the device.
     */
    private fun DeviceId.senderUser(conversation: Conversation?): UserId? =
        conversation?.participants?.firstOrNull { this in it.deviceIds }?.userId

    /** Message bubbles for a thread, in the order of [messages]. */
    fun toMessages(
        messages: List<Message>,
        conversation: Conversation?,
        names: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        ownDevices: Set<DeviceId> = emptySet(),
    ): List<MessageUi> {
        // Reply targets are looked up only within this batch of messages. A reply to a message
        // outside the list falls back to the "original message" author label and the "original
        // unavailable" preview.
        val byId = messages.associateBy { it.messageId }
        val isGroup = conversation?.type == ConversationType.GROUP
        // Own = this device, any of my devices, or (groups only) a device of the same
        // user as this device.
        fun isMine(m: Message) = m.senderDeviceId == currentDeviceId ||
            m.senderDeviceId in ownDevices ||
            (isGroup && currentDeviceId != null &&
                currentDeviceId.senderUser(conversation)?.let { it == m.senderDeviceId.senderUser(conversation) } == true)

        return messages.mapIndexed { index, m ->
            val mine = isMine(m)
            val reply = m.replyTo?.let { targetId ->
                val target = byId[targetId]
                ReplyUi(
                    messageId = targetId,
                    authorLabel = target?.let { authorOf(currentDeviceId, ownDevices, conversation, names, it) }
                        ?: Strings.original_message,
                    excerpt = target?.let { bodyText(it) } ?: Strings.original_unavailable,
                )
            }
            // A live TEXT message without decrypted plaintext is marked undecryptable.
            val isUndecryptable = m.deletedAt == null &&
                m.type == MessageType.TEXT &&
                m.plaintextCache?.content == null
            // Reactions collapse to a count of senders per emoji; the sender identities are not
            // passed on.
            MessageUi(
                id = m.messageId,
                text = bodyText(m, inThread = true),
                type = m.type,
                fromMe = mine,
                senderLabel = if (!isGroup || mine || messages.getOrNull(index - 1)?.senderDeviceId == m.senderDeviceId) {
                    // Consecutive messages from the same sender device share one label, so only
                    // the first of a run is labelled. Index 0 has no predecessor (getOrNull
                    // returns null), so the first message in a group thread is always labelled
                    // unless it is mine.
                    null
                } else {
                    authorOf(currentDeviceId, ownDevices, conversation, names, m)
                },
                sentAt = m.sentAt,
                receivedAt = m.receivedAt,
                status = m.status,
                reply = reply,
                reactions = m.reactions.map { (emoji, senders) -> ReactionUi(emoji, senders.size) },
                deleted = m.deletedAt != null,
                edited = m.editRevision > 0,
                disappearingSeconds = m.disappearingTimerSeconds,
                // Non-thumbnail media refs only; none for deleted messages.
                media = if (m.deletedAt != null) {
                    emptyList()
                } else {
                    // Thumbnails are dropped here so that only the full media items are rendered.
                    m.plaintextCache?.mediaReferences.orEmpty()
                        .filter { it.type != MediaType.THUMBNAIL }
                        .map(MediaUi::from)
                },
                caption = if (m.deletedAt != null || m.type == MessageType.TEXT) {
                    null
                } else {
                    // Whitespace-only content yields no caption rather than an empty line.
                    m.plaintextCache?.content?.takeIf { it.isNotBlank() }
                },
                contentUnavailable = isUndecryptable,
            )
        }
    }

    /** The visible author label for a message: "you" for own messages, else the contact name, else a fallback. */
    private fun authorOf(
        currentDeviceId: DeviceId?,
        ownDevices: Set<DeviceId>,
        conversation: Conversation?,
        names: Map<UserId, String>,
        m: Message,
    ): String {
        // Unlike isMine in toMessages, this has no same-user check for groups. The group "same
        // user" case therefore gets a contact name, not "you", when its device is not in
        // ownDevices.
        val isMine = m.senderDeviceId == currentDeviceId || m.senderDeviceId in ownDevices
        if (isMine) return Strings.you
        return m.senderDeviceId.senderUser(conversation)?.let { names[it] } ?: Strings.unknown_contact
    }

    /** The group roster for the members sheet. */
    fun members(conversation: Conversation, names: Map<UserId, String>): List<MemberUi> =
        conversation.participants.map { p ->
            MemberUi(
                userId = p.userId,
                name = names[p.userId] ?: Strings.unknown_contact,
                isAdmin = p.role == ParticipantRole.ADMIN,
            )
        }

    /**
     * The contact behind a 1:1 conversation. Null for groups, a missing conversation,
     * or when no participant matches a contact.
     */
    fun counterpartContact(
        conversation: Conversation?,
        contacts: List<Contact>,
    ): Contact? {
        if (conversation?.type != ConversationType.ONE_TO_ONE) return null
        // The peer is the first participant that matches any contact, which can be the current
        // user if the current user is in contacts.
        val peer = conversation.participants.firstOrNull { it.userId in contacts.map { c -> c.contactUserId } }
            ?: return null
        return contacts.firstOrNull { it.contactUserId == peer.userId }
    }

    /**
     * The 1:1 conversation a [Contact] belongs to, or null when there is none or the
     * contact has no user id.
     */
    fun conversationFor(
        contact: Contact,
        conversations: List<Conversation>,
    ): ConversationId? {
        // Returns the first matching 1:1 conversation in list order when several exist.
        val userId = contact.contactUserId ?: return null
        return conversations.firstOrNull { conversation ->
            conversation.type == ConversationType.ONE_TO_ONE &&
                conversation.participants.any { it.userId == userId }
        }?.conversationId
    }

}
