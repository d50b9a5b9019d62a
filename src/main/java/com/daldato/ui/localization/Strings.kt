/*
 * Supplies user-facing text as computed properties. Each getter passes a key and an inline literal
 * to tr. tr asks StringTables.lookup for that key in whatever language LanguageController.current
 * names at the moment of the read. When the lookup yields null, tr returns the literal instead, so
 * a table that lacks a key shows that one text in the literal's language while its neighbours stay
 * translated. Strings stores nothing, so a language switch needs no reset call and shows up on the
 * next read of each property. tr fills no brace tokens such as {count} or {name}; only
 * participantCount substitutes its own token.
 */
package com.daldato.ui.localization

/** Resolves UI text for the current language at each call site, falling back to English. */
object Strings {
    /**
     * Reads LanguageController.current afresh on every call and passes it, with the key, to
     * StringTables.lookup. The elvis operator returns the literal only when that lookup yields
     * null, so any non-null table entry is shown exactly as stored, even one whose wording lost a
     * brace token. Nothing catches an exception from either call, so it surfaces from whichever
     * property getter was being read. The literal comes back verbatim, so it is English only where
     * the literal itself is English.
     */
    private fun tr(key: String, english: String): String =
        StringTables.lookup(LanguageController.current, key) ?: english

    // Timers, visibility and preferences
    val code_received_hint: String get() = tr("code_received_hint", "Enter the code you received")
    /**
     * Has the same English as disappearing_timer_24h but looks up a different key. A table can
     * therefore word the two differently, and editing this literal leaves the other unchanged. A
     * label meant to read the same in both places needs both table entries kept in step.
     */
    val timer_one_day: String get() = tr("timer_one_day", "24 hours")
    val timer_one_week: String get() = tr("timer_one_week", "7 days")
    val call_direction_unknown: String get() = tr("call_direction_unknown", "Call direction unavailable")
    /**
     * Reworded English here only appears where a table has no entry for media_queued. A language
     * that already translates this key keeps showing its old wording, so a change in meaning also
     * needs the tables updated.
     */
    val media_queued: String get() = tr("media_queued", "Waiting to upload")
    val visibility_everyone: String get() = tr("visibility_everyone", "Everyone")
    val visibility_nobody: String get() = tr("visibility_nobody", "Nobody")
    val preferences_save_failed: String get() =
        tr("preferences_save_failed", "Your preferences could not be saved. Please try again.")
    /**
     * Its literal matches verify_err_unavailable word for word, but the keys differ. A translation
     * added only under verify_err_unavailable does not reach screens that read this property, and
     * the reverse is also true.
     */
    val verify_unavailable: String get() = tr("verify_unavailable", "Mobile verification is temporarily unavailable.")
    val profile_save_failed: String get() =
        tr("profile_save_failed", "Your profile could not be saved. Please try again.")
    val preferences_only_note: String get() = tr(
        "preferences_only_note",
        "These choices save your preferences. Features and permissions depend on availability.",
    )

    // Auth
    val continue_with_google: String get() = tr("continue_with_google", "Continue with Google")

    // Main nav
    val chats: String get() = tr("chats", "Chats")
    /**
     * Each read costs one call to StringTables.lookup, because no result is kept between reads.
     * Code that reads a label many times, for example once per list row, repeats the lookup each
     * time and picks up a language change partway through if one happens.
     */
    val calls: String get() = tr("calls", "Calls")
    val contacts: String get() = tr("contacts", "Contacts")
    val settings: String get() = tr("settings", "Settings")
    val new_chat: String get() = tr("new_chat", "New chat")
    val new_group: String get() = tr("new_group", "New group")
    val search: String get() = tr("search", "Search")

    // Chat
    val message: String get() = tr("message", "Message")
    val type_a_message: String get() = tr("type_a_message", "Type a message")
    val send: String get() = tr("send", "Send")
    val attach: String get() = tr("attach", "Attach")
    val camera: String get() = tr("camera", "Camera")
    val gallery: String get() = tr("gallery", "Gallery")
    val document: String get() = tr("document", "Document")
    val voice_message: String get() = tr("voice_message", "Voice message")
    val hold_to_record: String get() = tr("hold_to_record", "Hold to record")
    val slide_to_cancel: String get() = tr("slide_to_cancel", "Slide to cancel")
    /**
     * The literal ends in three full stops. call_ending and some others use the single ellipsis
     * character instead. Code or tests that compare against these texts must match the exact
     * characters of each literal.
     */
    val recording: String get() = tr("recording", "Recording...")

    // Message Actions
    val reply: String get() = tr("reply", "Reply")
    val forward: String get() = tr("forward", "Forward")
    val copy: String get() = tr("copy", "Copy")
    val edit: String get() = tr("edit", "Edit")
    /**
     * delete, delete_for_me and delete_for_everyone are looked up independently. A table holding
     * only the first still returns English for the other two, so a menu built from all three can
     * mix languages until every key is translated.
     */
    val delete: String get() = tr("delete", "Delete")
    val delete_for_me: String get() = tr("delete_for_me", "Delete for me")
    val delete_for_everyone: String get() = tr("delete_for_everyone", "Delete for everyone")
    val pin: String get() = tr("pin", "Pin")
    val unpin: String get() = tr("unpin", "Unpin")
    val archive: String get() = tr("archive", "Archive")
    val unarchive: String get() = tr("unarchive", "Unarchive")
    val mute: String get() = tr("mute", "Mute")
    val unmute: String get() = tr("unmute", "Unmute")
    val block: String get() = tr("block", "Block")
    val unblock: String get() = tr("unblock", "Unblock")
    val report: String get() = tr("report", "Report")

    // Call
    val call: String get() = tr("call", "Call")
    val video_call: String get() = tr("video_call", "Video call")
    val audio_call: String get() = tr("audio_call", "Audio call")
    val incoming_call: String get() = tr("incoming_call", "Incoming call")
    val outgoing_call: String get() = tr("outgoing_call", "Outgoing call")
    val missed_call: String get() = tr("missed_call", "Missed call")
    val end_call: String get() = tr("end_call", "End call")
    val accept: String get() = tr("accept", "Accept")
    val decline: String get() = tr("decline", "Decline")
    val hold: String get() = tr("hold", "Hold")
    val resume: String get() = tr("resume", "Resume")
    val switch_camera: String get() = tr("switch_camera", "Switch camera")
    val speaker: String get() = tr("speaker", "Speaker")
    val bluetooth: String get() = tr("bluetooth", "Bluetooth")

    // Permissions
    val contacts_permission: String get() = tr("contacts_permission", "Contacts permission required")
    val notifications_permission: String get() = tr("notifications_permission", "Notifications permission required")
    val microphone_permission: String get() = tr("microphone_permission", "Microphone permission required")
    val camera_permission: String get() = tr("camera_permission", "Camera permission required")
    val storage_permission: String get() = tr("storage_permission", "Storage permission required")

    // Settings
    val settings_account: String get() = tr("settings_account", "Account")
    val settings_privacy: String get() = tr("settings_privacy", "Privacy")
    val settings_notifications: String get() = tr("settings_notifications", "Notifications")
    val settings_data: String get() = tr("settings_data", "Data & Storage")
    val settings_appearance: String get() = tr("settings_appearance", "Appearance")
    /**
     * The label of the language setting goes through tr like every other text. Right after a
     * switch, its next read comes back in the newly chosen language, not the one being left.
     */
    val settings_language: String get() = tr("settings_language", "Language")
    val settings_help: String get() = tr("settings_help", "Help & Support")
    val settings_about: String get() = tr("settings_about", "About")
    val settings_logout: String get() = tr("settings_logout", "Logout")
    val settings_delete_account: String get() = tr("settings_delete_account", "Delete Account")

    // Profile
    val profile_name: String get() = tr("profile_name", "Name")
    val profile_username: String get() = tr("profile_username", "Username")
    val profile_phone: String get() = tr("profile_phone", "Phone number")
    /**
     * Same English as privacy_profile_photo, but a separate key. A table can give the profile
     * field and the privacy row different wording; changing one literal does not touch the other.
     */
    val profile_avatar: String get() = tr("profile_avatar", "Profile photo")

    // Privacy
    val privacy_last_seen: String get() = tr("privacy_last_seen", "Last seen")
    val privacy_read_receipts: String get() = tr("privacy_read_receipts", "Read receipts")
    val privacy_profile_photo: String get() = tr("privacy_profile_photo", "Profile photo")
    val privacy_about: String get() = tr("privacy_about", "About")
    val privacy_groups: String get() = tr("privacy_groups", "Groups")
    val privacy_blocked: String get() = tr("privacy_blocked", "Blocked contacts")
    /**
     * Shares its English with disappearing_messages further down. Lookup is by key, so the two can
     * diverge in any language, and each needs its own table entry to be translated.
     */
    val privacy_disappearing_messages: String get() = tr("privacy_disappearing_messages", "Disappearing messages")
    val privacy_fingerprint_lock: String get() = tr("privacy_fingerprint_lock", "Fingerprint lock")
    val privacy_two_step_verification: String get() = tr("privacy_two_step_verification", "Two-step verification")

    // Data & Storage
    val data_usage: String get() = tr("data_usage", "Data usage")
    val storage_usage: String get() = tr("storage_usage", "Storage usage")
    val auto_download_media: String get() = tr("auto_download_media", "Auto-download media")
    /**
     * backup_title has the same English literal. Each key falls back on its own, so a language
     * that translates only one of them shows this heading in English on the screens that read the
     * other.
     */
    val backup_chat: String get() = tr("backup_chat", "Chat backup")
    val backup_frequency: String get() = tr("backup_frequency", "Backup frequency")
    val backup_google_drive: String get() = tr("backup_google_drive", "Back up to Google Drive")
    val backup_local: String get() = tr("backup_local", "Local backup")
    val restore_backup: String get() = tr("restore_backup", "Restore backup")

    // Appearance
    val language_english: String get() = tr("language_english", "English")
    val language_hindi: String get() = tr("language_hindi", "Hindi")
    /**
     * theme_system has the identical English literal. The separate keys let a table word the
     * language choice and the theme choice differently, and a translator must supply both.
     */
    val language_system: String get() = tr("language_system", "System default")
    val theme_light: String get() = tr("theme_light", "Light")
    val theme_dark: String get() = tr("theme_dark", "Dark")
    val theme_system: String get() = tr("theme_system", "System default")

    // General
    val confirm: String get() = tr("confirm", "Confirm")
    val cancel: String get() = tr("cancel", "Cancel")
    val ok: String get() = tr("ok", "OK")
    val yes: String get() = tr("yes", "Yes")
    val no: String get() = tr("no", "No")
    val save: String get() = tr("save", "Save")
    val discard: String get() = tr("discard", "Discard")
    val retry: String get() = tr("retry", "Retry")
    val skip: String get() = tr("skip", "Skip")
    val next: String get() = tr("next", "Next")
    val done: String get() = tr("done", "Done")
    val loading: String get() = tr("loading", "Loading...")
    val error: String get() = tr("error", "Error")
    val no_internet: String get() = tr("no_internet", "No internet connection")
    val something_went_wrong: String get() = tr("something_went_wrong", "Something went wrong")
    val try_again: String get() = tr("try_again", "Try again")
    val permission_denied: String get() = tr("permission_denied", "Permission denied")
    /**
     * coming_soon further down carries the same English. Both fall back independently, so a partly
     * translated table can show one translated and the other in English on the same screen.
     */
    val feature_coming_soon: String get() = tr("feature_coming_soon", "Coming soon")
    val beta_warning: String get() = tr("beta_warning", "This is a beta version. Some features may not work as expected.")
    /**
     * The brand name is written into this literal directly instead of being read from app_name.
     * Changing app_name's value therefore leaves this text, and its translations, naming the brand
     * as they were.
     */
    val e2ee_notice: String get() = tr("e2ee_notice", "Messages and calls are end-to-end encrypted. No one outside of this chat, not even DaldaTo, can read or listen to them.")
    val verification_notice: String get() = tr("verification_notice", "Verify safety number with contact to ensure encryption.")

    // E2EE & Verification
    val e2ee_verified: String get() = tr("e2ee_verified", "End-to-end encrypted")
    val disappearing_timer_24h: String get() = tr("disappearing_timer_24h", "24 hours")
    val disappearing_timer_7d: String get() = tr("disappearing_timer_7d", "7 days")
    val disappearing_timer_30d: String get() = tr("disappearing_timer_30d", "30 days")
    val disappearing_timer_90d: String get() = tr("disappearing_timer_90d", "90 days")
    val disappearing_timer_custom: String get() = tr("disappearing_timer_custom", "Custom")
    val disappearing_timer_off: String get() = tr("disappearing_timer_off", "Off")

    // Search & Navigation
    val search_messages: String get() = tr("search_messages", "Search messages")
    val search_contacts: String get() = tr("search_contacts", "Search contacts")

    // Empty States
    val no_chats: String get() = tr("no_chats", "No chats yet. Start a new conversation!")
    val no_contacts: String get() = tr("no_contacts", "No contacts yet. Invite friends to join DaldaTo!")
    val no_calls: String get() = tr("no_calls", "No calls yet.")
    val no_messages: String get() = tr("no_messages", "No messages yet. Say hello!")

    // Contact Actions
    val invite_friends: String get() = tr("invite_friends", "Invite friends")
    val share_contact: String get() = tr("share_contact", "Share contact")
    /**
     * source_qr also falls back to "QR code". The keys differ, so a table can word the
     * contact-source label differently from this one.
     */
    val qr_code: String get() = tr("qr_code", "QR code")
    val scan_qr: String get() = tr("scan_qr", "Scan QR code")
    val my_qr_code: String get() = tr("my_qr_code", "My QR code")

    // Device Linking
    val link_device: String get() = tr("link_device", "Link device")
    /**
     * community_approve has the same English but is a separate key. A translation for device
     * linking does not cover the community screen.
     */
    val device_link_approve: String get() = tr("device_link_approve", "Approve")
    val device_link_candidate: String get() = tr("device_link_candidate", "Phone waiting to be linked")
    /**
     * Three keys share this English: this one, community_decline and decline. Each is looked up on
     * its own, and each needs its own table entry.
     */
    val device_link_decline: String get() = tr("device_link_decline", "Decline")
    val device_link_failed: String get() = tr("device_link_failed", "Linking didn't complete. Try again.")
    val device_link_wait: String get() = tr("device_link_wait", "Approve on your other phone. It will then show a code to type here.")
    val device_link_code_label: String get() = tr("device_link_code_label", "Code from your other phone")
    val device_link_enter_code: String get() = tr("device_link_enter_code", "Your other phone shows a code after you approve there. Type it here.")
    /**
     * The literal carries a {code} token that tr leaves in place. If a caller replaces it with
     * 1234, the text reads "Type 1234 on your main phone to finish linking."; if it is not
     * replaced, the braces are shown literally.
     */
    val device_link_show_code: String get() = tr("device_link_show_code", "Type {code} on your main phone to finish linking.")
    /**
     * The two literal pieces are joined with + before tr is called, so tr receives one sentence
     * pair. The space at the end of the first piece is what separates the sentences; without it,
     * "phone." and "New" would run together.
     */
    val device_link_intro: String get() = tr(
        "device_link_intro",
        "Sign in with the same Google account on your other phone, then link it from your main phone. " +
            "New messages reach both phones. Earlier messages are listed on the new phone, but their text stays on this phone.",
    )
    val device_link_none: String get() = tr("device_link_none", "No phone is waiting. Sign in with the same Google account on the other phone first.")
    val device_link_request_body: String get() = tr(
        "device_link_request_body",
        "Approve only if you started linking on your main phone. You'll then type a code there.",
    )
    val device_link_request_title: String get() = tr("device_link_request_title", "Link this phone to your account?")
    val device_link_secondary: String get() = tr("device_link_secondary", "Start linking from your main phone.")
    val linked_devices: String get() = tr("linked_devices", "Linked devices")
    val link_new_device: String get() = tr("link_new_device", "Link new device")
    val revoke_device: String get() = tr("revoke_device", "Revoke device")
    val device_name: String get() = tr("device_name", "Device name")
    val last_active: String get() = tr("last_active", "Last active")
    val current_device: String get() = tr("current_device", "This device")

    // Safety Number
    val verify_safety_number: String get() = tr("verify_safety_number", "Verify safety number")
    val safety_number_matches: String get() = tr("safety_number_matches", "Safety number matches")
    val safety_number_mismatch: String get() = tr("safety_number_mismatch", "Safety number mismatch! Do not share sensitive information.")

    // Backup & Recovery
    val backup_title: String get() = tr("backup_title", "Chat backup")
    val backup_description: String get() = tr("backup_description", "Your chats, contacts and call history are backed up with end-to-end encryption. Only your recovery code can restore them.")
    val backup_now: String get() = tr("backup_now", "Back up now")
    val restore_now: String get() = tr("restore_now", "Restore now")
    val recovery_phrase: String get() = tr("recovery_phrase", "Recovery phrase")
    /**
     * The count of 24 words is fixed inside the text, here and in enter_recovery_phrase. It is not
     * drawn from any value, so a different phrase length means editing both literals and every
     * translation.
     */
    val recovery_phrase_description: String get() = tr("recovery_phrase_description", "Your 24-word recovery phrase is the only way to restore your account if you lose your device. Write it down and keep it safe.")
    val show_recovery_phrase: String get() = tr("show_recovery_phrase", "Show recovery phrase")
    val change_recovery_phrase: String get() = tr("change_recovery_phrase", "Change recovery phrase")
    val enter_recovery_phrase: String get() = tr("enter_recovery_phrase", "Enter your 24-word recovery phrase")
    val recovery_phrase_invalid: String get() = tr("recovery_phrase_invalid", "Invalid recovery phrase. Please check and try again.")

    // Payments
    val payments: String get() = tr("payments", "Payments")
    val send_money: String get() = tr("send_money", "Send money")
    val request_money: String get() = tr("request_money", "Request money")
    val payment_history: String get() = tr("payment_history", "Payment history")
    val payment_settings: String get() = tr("payment_settings", "Payment settings")
    val upi_id: String get() = tr("upi_id", "UPI ID")
    val amount: String get() = tr("amount", "Amount")
    val note: String get() = tr("note", "Note")
    val pay: String get() = tr("pay", "Pay")
    val request: String get() = tr("request", "Request")
    val payment_pending: String get() = tr("payment_pending", "Payment pending")
    val payment_completed: String get() = tr("payment_completed", "Payment completed")
    val payment_failed: String get() = tr("payment_failed", "Payment failed")
    val enter_upi_pin: String get() = tr("enter_upi_pin", "Enter UPI PIN in your bank app")
    val payment_security_notice: String get() = tr("payment_security_notice", "Your UPI PIN is entered directly in your bank app. DaldaTo never sees or stores it.")

    // Cognitive Features
    val cognitive_features: String get() = tr("cognitive_features", "Smart features")
    val summarize: String get() = tr("summarize", "Summarize")
    val translate: String get() = tr("translate", "Translate")
    val search_meaning: String get() = tr("search_meaning", "Search meaning")
    val remind_me: String get() = tr("remind_me", "Remind me")
    val suggest_reply: String get() = tr("suggest_reply", "Suggest reply")

    // Smart Features Controls
    val smart_features_off: String get() = tr("smart_features_off", "Smart features are off")
    val smart_features_on_device: String get() = tr("smart_features_on_device", "Smart features: On-device only")
    val smart_features_enhanced: String get() = tr("smart_features_enhanced", "Smart features: Enhanced")
    val enable_smart_features: String get() = tr("enable_smart_features", "Enable smart features")
    val smart_features_privacy: String get() = tr("smart_features_privacy", "Your data stays on your device. Enhanced mode uses private cloud with your consent.")

    // Call Recording
    val recording_started: String get() = tr("recording_started", "Recording started")
    val recording_stopped: String get() = tr("recording_stopped", "Recording stopped")
    val recording_consent_required: String get() = tr("recording_consent_required", "Both parties must consent to record")
    val transcription_available: String get() = tr("transcription_available", "Transcription available")
    val view_transcript: String get() = tr("view_transcript", "View transcript")

    // Call Card Preview
    val call_card_title: String get() = tr("call_card_title", "Call")
    val call_duration: String get() = tr("call_duration", "Duration")
    val call_participants: String get() = tr("call_participants", "Participants")
    val call_recording: String get() = tr("call_recording", "Recording")
    val call_transcript: String get() = tr("call_transcript", "Transcript")
    val call_summary: String get() = tr("call_summary", "Summary")

    // Multi-device Sync
    val multi_device_sync: String get() = tr("multi_device_sync", "Multi-device sync")
    val sync_history: String get() = tr("sync_history", "Sync message history")
    /**
     * The 30 days appear only in the text. Nothing in this object ties them to a setting, so a
     * changed sync window means a changed literal and changed translations.
     */
    val recent_only: String get() = tr("recent_only", "Recent only (30 days)")
    val full_history: String get() = tr("full_history", "Full history")
    val no_history: String get() = tr("no_history", "Don't sync history")
    val sync_in_progress: String get() = tr("sync_in_progress", "Syncing...")
    val sync_complete: String get() = tr("sync_complete", "Sync complete")
    val sync_failed: String get() = tr("sync_failed", "Sync failed. Check connection and try again.")

    // Call states
    val call_connecting: String get() = tr("call_connecting", "Connecting...")
    val call_ringing: String get() = tr("call_ringing", "Ringing...")
    val call_connected: String get() = tr("call_connected", "Connected")
    val call_reconnecting: String get() = tr("call_reconnecting", "Reconnecting...")
    val call_poor_network: String get() = tr("call_poor_network", "Poor network")
    val call_ended: String get() = tr("call_ended", "Call ended")
    val call_failed: String get() = tr("call_failed", "Call failed")
    /**
     * A format pattern rather than display words. With String.format, the values 3 and 7 give
     * "03:07", and 125 and 3 give "125:03", because %02d pads to two digits but never truncates. A
     * translated entry should keep exactly two integer specifiers: with more than two, formatting
     * with two values fails.
     */
    val call_duration_format: String get() = tr("call_duration_format", "%02d:%02d")

    // VoIP Call specific
    val video: String get() = tr("video", "Video")
    val record: String get() = tr("record", "Record")
    val stop_recording: String get() = tr("stop_recording", "Stop recording")
    /**
     * call_transcript falls back to the same word. The keys are separate, so a table can give the
     * in-call button and the call card heading different wording.
     */
    val transcript: String get() = tr("transcript", "Transcript")
    val share_to_chat: String get() = tr("share_to_chat", "Share to Chat")
    val more: String get() = tr("more", "More")
    val recording_active: String get() = tr("recording_active", "Recording active")
    val recording_consent_request: String get() = tr("recording_consent_request", "Request recording consent")
    val recording_consent_granted: String get() = tr("recording_consent_granted", "Recording consent granted")
    val recording_consent_denied: String get() = tr("recording_consent_denied", "Recording consent denied")
    val live_transcript: String get() = tr("live_transcript", "Live Transcript")
    val transcript_empty: String get() = tr("transcript_empty", "Transcript will appear here")
    val call_type_audio: String get() = tr("call_type_audio", "VoIP Audio")
    val call_type_video: String get() = tr("call_type_video", "VoIP Video")
    val minimize: String get() = tr("minimize", "Minimize")
    val back: String get() = tr("back", "Back")

    /**
     * app_name is a key of its own. Texts such as e2ee_notice, no_contacts and the consent bullets
     * write the brand directly into their literals instead of reading this property, so changing
     * this value does not change them.
     */
    val app_name: String get() = tr("app_name", "DaldaTo")
    val brand_tagline: String get() = tr("brand_tagline", "People \u2022 Conversations \u2022 Together")
    val account_unavailable: String get() = tr("account_unavailable", "Account editing isn't available in this version yet.")
    val action_items: String get() = tr("action_items", "Action items")
    val actions_title: String get() = tr("actions_title", "Actions")
    val add_members: String get() = tr("add_members", "Add members")
    val add_people: String get() = tr("add_people", "Add People")
    val add_people_unavailable: String get() = tr("add_people_unavailable", "Adding people to a call isn't available yet")
    val added_via: String get() = tr("added_via", "Added via")
    val all_contacts: String get() = tr("all_contacts", "All contacts")
    val announcements: String get() = tr("announcements", "Announcements")
    val announcements_hint: String get() = tr("announcements_hint", "Admins share updates with the whole community here.")
    val archived_chats: String get() = tr("archived_chats", "Archived chats")
    /**
     * Returned with the {count} token still in it. Replacing {count} with 4 gives "4 archived". A
     * translation may place the token anywhere, so any filling must replace the token rather than
     * append the number.
     */
    val archived_count: String get() = tr("archived_count", "{count} archived")
    val ask: String get() = tr("ask", "Ask")
    val ask_daldato: String get() = tr("ask_daldato", "Ask DaldaTo")
    val assistant_intro: String get() = tr("assistant_intro", "Ask about your conversations. DaldaTo only looks at what you authorise, on this device.")
    val attachments_unavailable: String get() = tr("attachments_unavailable", "Sending attachments is coming soon.")
    val authorize_title: String get() = tr("authorize_title", "Allow searching my messages")
    val authorize_body: String get() = tr("authorize_body", "DaldaTo searches messages stored on this device only. You can turn this off at any time.")
    val back_to_chats: String get() = tr("back_to_chats", "Back to chats")
    val backup_action_unavailable: String get() = tr("backup_action_unavailable", "Creating a backup from the app is coming soon.")
    val block_unavailable_no_contact: String get() = tr("block_unavailable_no_contact", "This person isn't in your contacts, so they can't be blocked from here yet.")
    val blocked_label: String get() = tr("blocked_label", "Blocked")
    val call_back: String get() = tr("call_back", "Call back")
    /**
     * call_person uses the identical "Call {name}" literal. Either may be translated
     * independently, and both leave {name} for the caller; with "Asha" filled in, the result reads
     * "Call Asha".
     */
    val call_back_to: String get() = tr("call_back_to", "Call {name}")
    val call_ending: String get() = tr("call_ending", "Ending…")
    val call_notifications: String get() = tr("call_notifications", "Call notifications")
    val call_settings_unavailable: String get() = tr("call_settings_unavailable", "Call settings aren't available in this version yet.")
    val call_type_group_audio: String get() = tr("call_type_group_audio", "Group audio call")
    val call_type_group_video: String get() = tr("call_type_group_video", "Group video call")
    val calls_unavailable: String get() = tr("calls_unavailable", "Calling is coming soon.")
    val cancel_reply: String get() = tr("cancel_reply", "Cancel reply")
    val change_smart_mode: String get() = tr("change_smart_mode", "Change smart features mode")
    val chat_history_transfer: String get() = tr("chat_history_transfer", "Chat history transfer")
    val chat_settings: String get() = tr("chat_settings", "Chat settings")
    val chat_settings_unavailable: String get() = tr("chat_settings_unavailable", "This chat setting isn't available in this version yet.")
    val chat_with_daldato: String get() = tr("chat_with_daldato", "Chat with DaldaTo")
    val chat_with_daldato_hint: String get() = tr("chat_with_daldato_hint", "Find messages, decisions and follow-ups in your chats")
    val clear_search: String get() = tr("clear_search", "Clear search")
    val close: String get() = tr("close", "Close")
    val cognitive_unavailable: String get() = tr("cognitive_unavailable", "Not available yet")
    val cognitive_unavailable_detail: String get() = tr("cognitive_unavailable_detail", "Summaries, translations, reminders and reply suggestions are coming soon. Search works on this device.")
    val communities: String get() = tr("communities", "Communities")
    val communities_hint: String get() = tr("communities_hint", "Bring related groups together under one community.")
    val communities_unavailable: String get() = tr("communities_unavailable", "Communities are coming soon.")
    /**
     * Holds a {role} token. Filling it with the value of role_admin gives "Your role: Admin".
     * Taking the role word from tr as well keeps the whole sentence in the current language; a
     * hard-coded English role would mix languages.
     */
    val community_role: String get() = tr("community_role", "Your role: {role}")
    val consent_flow_unavailable: String get() = tr("consent_flow_unavailable", "Changing this setting is coming soon.")
    val contact_blocked: String get() = tr("contact_blocked", "Contact blocked")
    val contact_card: String get() = tr("contact_card", "Contact")
    val contact_info: String get() = tr("contact_info", "Contact info")
    val contact_support: String get() = tr("contact_support", "Contact support")
    val delete_chat: String get() = tr("delete_chat", "Delete chat")
    val delete_everyone_unavailable: String get() = tr("delete_everyone_unavailable", "Deleting for everyone is coming soon.")
    val details: String get() = tr("details", "Details")
    val device_active: String get() = tr("device_active", "Active")
    val device_expired: String get() = tr("device_expired", "Expired")
    val device_linking_unavailable: String get() = tr("device_linking_unavailable", "Linking a new device is coming soon.")
    val device_revoked: String get() = tr("device_revoked", "Revoked")
    val device_trusted: String get() = tr("device_trusted", "Trusted on first use (not verified)")
    val device_unverified: String get() = tr("device_unverified", "Not verified")
    val device_verified: String get() = tr("device_verified", "Verified")
    /**
     * Contains {duration}. Filled with disappearing_timer_7d, the banner reads "Disappearing
     * messages are on: 7 days". Both parts come from tr, so both follow the current language.
     */
    val disappearing_banner: String get() = tr("disappearing_banner", "Disappearing messages are on: {duration}")
    val disappearing_on: String get() = tr("disappearing_on", "Disappearing messages on")
    val dismiss: String get() = tr("dismiss", "Dismiss")
    /**
     * The literal ends at the colon with no trailing space. Joining it directly to a preview such
     * as "Hi" yields "Draft:Hi", so any separator has to be added where the two are combined.
     */
    val draft_prefix: String get() = tr("draft_prefix", "Draft:")
    val e2ee_not_verified: String get() = tr("e2ee_not_verified", "Encryption not verified")
    val e2ee_verified_call: String get() = tr("e2ee_verified_call", "Encrypted call · Verified")
    val edited: String get() = tr("edited", "Edited")
    val message_unavailable: String get() = tr("message_unavailable", "Message not available on this device")
    val example_calls_follow_up: String get() = tr("example_calls_follow_up", "Which calls need follow-up?")
    val example_commitments: String get() = tr("example_commitments", "What commitments do I have this week?")
    val example_document_amit: String get() = tr("example_document_amit", "Find the document Amit sent")
    val example_family_summary: String get() = tr("example_family_summary", "Summarise the family group")
    val example_raj_topic: String get() = tr("example_raj_topic", "Find what Raj said about the budget")
    val example_translate: String get() = tr("example_translate", "Translate the last message")
    val example_trip_decision: String get() = tr("example_trip_decision", "What did we decide about the trip?")
    val expand_transcript: String get() = tr("expand_transcript", "Expand transcript")
    val favorite: String get() = tr("favorite", "Favourite")
    val favorites: String get() = tr("favorites", "Favourites")
    val follow_up: String get() = tr("follow_up", "Follow-up")
    val generated_by_daldato: String get() = tr("generated_by_daldato", "Generated by DaldaTo")
    val group_call: String get() = tr("group_call", "Group call")
    val group_info: String get() = tr("group_info", "Group info")
    val group_label: String get() = tr("group_label", "Group")
    val group_management_unavailable: String get() = tr("group_management_unavailable", "Group management is coming soon.")
    val group_permissions: String get() = tr("group_permissions", "Group permissions")
    val help_center: String get() = tr("help_center", "Help centre")
    val help_unavailable: String get() = tr("help_unavailable", "Help is coming soon.")
    val hold_unavailable: String get() = tr("hold_unavailable", "Hold isn't available yet")
    val how_it_works: String get() = tr("how_it_works", "How it works")
    /**
     * The {time} token has no format of its own, so the text shows whatever string replaces it.
     * "Received: " is followed by exactly that value, and info_sent behaves the same way.
     */
    val info_received: String get() = tr("info_received", "Received: {time}")
    val info_sent: String get() = tr("info_sent", "Sent: {time}")
    /**
     * Filling {status} with status_read gives "Status: Read". Since the status word comes from
     * another key, a language with only one of the two entries shows half the line in English.
     */
    val info_status: String get() = tr("info_status", "Status: {status}")
    val invite_link: String get() = tr("invite_link", "Invite via link")
    val join: String get() = tr("join", "Join")
    val joined: String get() = tr("joined", "Joined")
    val language_note: String get() = tr("language_note", "Text switches immediately. Languages without a reviewed translation still show English text for now.")
    val last_backup: String get() = tr("last_backup", "Last encrypted backup")
    val leave: String get() = tr("leave", "Leave")
    val leave_community: String get() = tr("leave_community", "Leave community")
    val leave_group: String get() = tr("leave_group", "Leave group")
    val location: String get() = tr("location", "Location")
    val low_data_calls: String get() = tr("low_data_calls", "Use less data for calls")
    /**
     * community_members has the same "{count} members" literal. Replacing the token with 12 gives
     * "12 members" in either case, yet the two can be translated apart.
     */
    val members_count: String get() = tr("members_count", "{count} members")
    val members_title: String get() = tr("members_title", "Members")
    val message_deleted: String get() = tr("message_deleted", "This message was deleted")
    val message_info: String get() = tr("message_info", "Message info")
    val message_notifications: String get() = tr("message_notifications", "Message notifications")
    val more_sublabel: String get() = tr("more_sublabel", "Hold, settings")
    val muted: String get() = tr("muted", "Muted")
    val new_chat_unavailable: String get() = tr("new_chat_unavailable", "Starting a new chat is coming soon.")
    val no_active_call: String get() = tr("no_active_call", "No active call")
    val no_backups: String get() = tr("no_backups", "No encrypted backups yet")
    val no_blocked_contacts: String get() = tr("no_blocked_contacts", "No blocked contacts")
    val no_calls_body: String get() = tr("no_calls_body", "Your audio and video calls will appear here.")
    val no_chats_body: String get() = tr("no_chats_body", "Your conversations will appear here.")
    val no_communities: String get() = tr("no_communities", "No communities yet")
    val no_contacts_body: String get() = tr("no_contacts_body", "Add contacts by QR code or private discovery. DaldaTo never uploads your address book.")
    val no_linked_devices: String get() = tr("no_linked_devices", "No linked devices")
    val no_messages_short: String get() = tr("no_messages_short", "No messages yet")
    val no_search_results: String get() = tr("no_search_results", "No results")
    val no_transcript: String get() = tr("no_transcript", "No transcript")
    val not_a_member: String get() = tr("not_a_member", "You're not a member")
    /**
     * cognitive_unavailable has the same English. Each key falls back separately, so the tables
     * decide whether the two labels match in a given language.
     */
    val not_available_yet: String get() = tr("not_available_yet", "Not available yet")
    /**
     * participant_not_connected also falls back to "Not connected". The general status and the
     * per-participant label are distinct keys, so their translations can differ.
     */
    val not_connected: String get() = tr("not_connected", "Not connected")
    val not_joined: String get() = tr("not_joined", "Not joined")
    val not_recorded: String get() = tr("not_recorded", "Not recorded")
    val notifications_label: String get() = tr("notifications_label", "Notifications")
    val notifications_on: String get() = tr("notifications_on", "On")
    val notifications_unavailable: String get() = tr("notifications_unavailable", "Notification settings aren't available in this version yet.")
    val original_message: String get() = tr("original_message", "Original message")
    val original_unavailable: String get() = tr("original_unavailable", "Original message isn't available")
    val owner_role_unavailable: String get() = tr("owner_role_unavailable", "Group owner information isn't available in this version.")
    val phone_hidden: String get() = tr("phone_hidden", "Hidden for privacy")
    val photo: String get() = tr("photo", "Photo")
    val pinned: String get() = tr("pinned", "Pinned")
    val platform_desktop: String get() = tr("platform_desktop", "Desktop")
    val platform_android: String get() = tr("platform_android", "Android")
    val platform_ios: String get() = tr("platform_ios", "iOS")
    val platform_web: String get() = tr("platform_web", "Web")
    val policy_unavailable: String get() = tr("policy_unavailable", "The Privacy Policy isn\u2019t available right now.")
    val privacy_last_seen_online: String get() = tr("privacy_last_seen_online", "Last seen & online")
    val privacy_policy: String get() = tr("privacy_policy", "Privacy policy")
    val privacy_store_unavailable: String get() = tr("privacy_store_unavailable", "Privacy controls are coming soon.")
    val private_group: String get() = tr("private_group", "Private")
    val public_group: String get() = tr("public_group", "Public")
    val react: String get() = tr("react", "React")
    /**
     * Two tokens, {emoji} and {count}, must both be replaced. With a heart and 3, the result is "❤
     * reaction, 3". Replacing only one leaves the other's braces in the text.
     */
    val reaction_description: String get() = tr("reaction_description", "{emoji} reaction, {count}")
    val reactions_unavailable: String get() = tr("reactions_unavailable", "Sending reactions is coming soon.")
    val recent_calls: String get() = tr("recent_calls", "Recent calls")
    val recording_active_everyone: String get() = tr("recording_active_everyone", "Recording · everyone consented")
    val recording_consent_required_short: String get() = tr("recording_consent_required_short", "Both parties consent")
    val recording_consent_rule: String get() = tr("recording_consent_rule", "Calls are only recorded when everyone on the call agrees. A recording indicator is always shown.")
    val recording_failed: String get() = tr("recording_failed", "Couldn't record")
    val recording_saved_locally: String get() = tr("recording_saved_locally", "Saved on this device")
    val recording_stopping: String get() = tr("recording_stopping", "Stopping…")
    /**
     * The middle dot separates a fixed phrase from {duration}. Filled with "2:15", the text reads
     * "Recorded with consent · 2:15". The duration's format is entirely up to whatever replaces
     * the token.
     */
    val recording_with_consent: String get() = tr("recording_with_consent", "Recorded with consent · {duration}")
    val recovery_unavailable: String get() = tr("recovery_unavailable", "Setting up a recovery phrase is coming soon.")
    /**
     * {name} is left in the returned text. Replacing it with "Ravi" gives "Replying to Ravi". A
     * translation can move the name within the sentence, so substitution must target the token
     * itself.
     */
    val replying_to: String get() = tr("replying_to", "Replying to {name}")
    val report_unavailable: String get() = tr("report_unavailable", "Reporting is coming soon.")
    /**
     * The count sits inside parentheses in the English. {count} replaced with 12 gives "Results
     * (12)", and with 0 gives "Results (0)".
     */
    val results_title: String get() = tr("results_title", "Results ({count})")
    val revocation_unavailable: String get() = tr("revocation_unavailable", "Removing a device is coming soon.")
    val right_to_left: String get() = tr("right_to_left", "Right-to-left")
    val role_admin: String get() = tr("role_admin", "Admin")
    val role_member: String get() = tr("role_member", "Member")
    val role_moderator: String get() = tr("role_moderator", "Moderator")
    val role_owner: String get() = tr("role_owner", "Owner")
    val save_unavailable: String get() = tr("save_unavailable", "Saving isn't available yet.")
    val search_chats: String get() = tr("search_chats", "Search chats")
    val secure_sending_unavailable: String get() = tr("secure_sending_unavailable", "Sending messages is coming soon. Your text is kept as a draft.")
    val settings_security: String get() = tr("settings_security", "Security")
    val share_sublabel: String get() = tr("share_sublabel", "To chat")
    val share_to_chat_unavailable: String get() = tr("share_to_chat_unavailable", "Sharing call details to a chat is coming soon.")
    val shrink_transcript: String get() = tr("shrink_transcript", "Shrink transcript")
    val smart_features_core_note: String get() = tr("smart_features_core_note", "Messaging and calls work the same whether smart features are on or off.")
    val smart_features_mode: String get() = tr("smart_features_mode", "Smart features")
    val smart_features_not_set: String get() = tr("smart_features_not_set", "Not set up")
    val source_discovery: String get() = tr("source_discovery", "Private discovery")
    val source_import: String get() = tr("source_import", "Imported")
    val source_manual: String get() = tr("source_manual", "Added manually")
    val source_qr: String get() = tr("source_qr", "QR code")
    /**
     * {n} replaced with 2 gives "Speaker 2". unknown_speaker is the token-free form, for a speaker
     * without a number.
     */
    val speaker_n: String get() = tr("speaker_n", "Speaker {n}")
    val state_off: String get() = tr("state_off", "Off")
    val state_on: String get() = tr("state_on", "On")
    val status_delivered: String get() = tr("status_delivered", "Delivered")
    val status_failed: String get() = tr("status_failed", "Not sent")
    val status_read: String get() = tr("status_read", "Read")
    val status_sending: String get() = tr("status_sending", "Sending")
    val status_sent: String get() = tr("status_sent", "Sent")
    val step_ask: String get() = tr("step_ask", "Ask")
    val step_authorize: String get() = tr("step_authorize", "Authorise")
    val step_done: String get() = tr("step_done", "Done")
    val step_pending: String get() = tr("step_pending", "Pending")
    /**
     * The em dash is typed directly in the literal. The words after it are part of the same key,
     * so a translation must render the whole phrase, dash included.
     */
    val step_recommend_act: String get() = tr("step_recommend_act", "Recommend, confirm and act — not available yet")
    val step_retrieve: String get() = tr("step_retrieve", "Retrieve (search on this device)")
    val step_understand_reason: String get() = tr("step_understand_reason", "Understand and reason — not available yet")
    val storage_unavailable: String get() = tr("storage_unavailable", "Storage settings aren't available in this version yet.")
    val subgroups: String get() = tr("subgroups", "Groups in this community")
    /**
     * {count} replaced with 5 gives "5 groups". The literal has a single plural form, so the same
     * text is used whatever number fills the token.
     */
    val subgroups_count: String get() = tr("subgroups_count", "{count} groups")
    val summary_saved: String get() = tr("summary_saved", "Saved")
    val summary_unavailable: String get() = tr("summary_unavailable", "No summary")
    val system_message: String get() = tr("system_message", "Chat update")
    val today: String get() = tr("today", "Today")
    /**
     * {reason} is left for the caller. Whatever text replaces it appears after the colon
     * unchanged, so a reason taken from another key keeps the line in one language.
     */
    val transcript_failed: String get() = tr("transcript_failed", "Transcript unavailable: {reason}")
    val transcript_not_started: String get() = tr("transcript_not_started", "Transcription hasn't started.")
    val transcript_saved: String get() = tr("transcript_saved", "Saved")
    val transcript_sublabel: String get() = tr("transcript_sublabel", "Live & saved")
    val transcription_language: String get() = tr("transcription_language", "Transcription language")
    /**
     * unknown_caller falls back to the same text. The separate keys let a table name an unknown
     * contact and an unknown caller differently.
     */
    val unknown_contact: String get() = tr("unknown_contact", "DaldaTo user")
    val unknown_speaker: String get() = tr("unknown_speaker", "Speaker")
    val unnamed_group: String get() = tr("unnamed_group", "Unnamed group")
    /**
     * unread_count uses the shorter "{count} unread". Both need the token replaced; with 7, they
     * give "7 unread messages" and "7 unread" respectively.
     */
    val unread_messages: String get() = tr("unread_messages", "{count} unread messages")
    val verification_status: String get() = tr("verification_status", "Verification")
    val verification_unavailable: String get() = tr("verification_unavailable", "Verification unavailable. Comparing safety numbers is coming soon.")
    val voice_unavailable: String get() = tr("voice_unavailable", "Voice messages are coming soon.")
    /**
     * {count} replaced with 10 gives "10 votes". tr does no substitution, so an unreplaced read
     * shows "{count} votes".
     */
    val votes_count: String get() = tr("votes_count", "{count} votes")
    val waiting_for_consent: String get() = tr("waiting_for_consent", "Waiting for consent")
    val who_can_add_members: String get() = tr("who_can_add_members", "Who can add members")
    val who_can_edit_info: String get() = tr("who_can_edit_info", "Who can edit group info")
    val who_can_see: String get() = tr("who_can_see", "Who can see my information")
    val who_can_send: String get() = tr("who_can_send", "Who can send messages")
    val written_by_you: String get() = tr("written_by_you", "Written by you")
    val yesterday: String get() = tr("yesterday", "Yesterday")
    val you: String get() = tr("you", "You")
    val more_actions: String get() = tr("more_actions", "More actions")

    // Selection placeholders
    val delete_chat_confirm: String get() = tr("delete_chat_confirm", "Delete this chat from this device? Messages stay on other linked devices.")
    val select_chat: String get() = tr("select_chat", "Select a chat to start messaging")
    val select_contact: String get() = tr("select_contact", "Select a contact")
    val select_call: String get() = tr("select_call", "Select a call to see details")
    val select_setting: String get() = tr("select_setting", "Select a setting")
    val new_chat_pick_contact: String get() = tr("new_chat_pick_contact", "Pick a contact to message")
    /**
     * This text still goes through tr. If StringTables.lookup or LanguageController.current throws
     * during startup, that exception propagates from this getter, because tr has no catch. The
     * {reason} token is likewise left in place.
     */
    val startup_failed: String get() =
        tr("startup_failed", "DaldaTo couldn't open its local data: {reason}. Your data has not been changed.")

    // Settings: area groups
    val settings_group_account: String get() = tr("settings_group_account", "Account & protection")
    val settings_group_app: String get() = tr("settings_group_app", "App")
    val settings_group_personal: String get() = tr("settings_group_personal", "Personalisation")
    val settings_group_more: String get() = tr("settings_group_more", "More")
    val settings_backup: String get() = tr("settings_backup", "Backup")
    val settings_accessibility: String get() = tr("settings_accessibility", "Accessibility")
    val settings_smart_features: String get() = tr("settings_smart_features", "Smart features")
    val settings_payments: String get() = tr("settings_payments", "Payments")

    // Settings notes
    val coming_soon: String get() = tr("coming_soon", "Coming soon")
    /**
     * The em dash is part of the literal and of the key's text. payments_coming_soon_note is a
     * separate key, so a screen showing both needs both translated to stay in one language.
     */
    val payments_coming_soon: String get() = tr("payments_coming_soon", "Payments — Coming Soon")
    val payments_coming_soon_note: String get() =
        tr("payments_coming_soon_note", "Payments aren\u2019t available yet.")
    val reduce_motion: String get() = tr("reduce_motion", "Reduce motion")
    val reduce_motion_note: String get() = tr("reduce_motion_note", "Minimise animations and transitions in DaldaTo.")
    val text_size_note: String get() =
        tr("text_size_note", "Text size follows your device's font size setting.")

    // Nav rail
    val rail_expand: String get() = tr("rail_expand", "Expand navigation")
    val rail_collapse: String get() = tr("rail_collapse", "Collapse navigation")
    val unread_count: String get() = tr("unread_count", "{count} unread")

    // Splitter (resizable panes)
    val resize_list_pane: String get() = tr("resize_list_pane", "Resize list pane")

    // Media send / receive
    val media_uploading: String get() = tr("media_uploading", "Uploading…")
    val media_upload_failed: String get() = tr("media_upload_failed", "Upload failed")
    val media_preview_unavailable: String get() =
        tr("media_preview_unavailable", "Preview isn't available on this device yet")
    val media_playback_unavailable: String get() =
        tr("media_playback_unavailable", "Playback isn't available in this version yet")
    val media_download_unavailable: String get() =
        tr("media_download_unavailable", "Downloading attachments isn't available in this version yet")
    val play_video: String get() = tr("play_video", "Play video")
    val play_voice: String get() = tr("play_voice", "Play voice message")
    val download: String get() = tr("download", "Download")

    // Call types
    val saatva_audio_call: String get() = tr("saatva_audio_call", "DaldaTo audio call")
    val saatva_video_call: String get() = tr("saatva_video_call", "DaldaTo video call")
    val mobile_call: String get() = tr("mobile_call", "Mobile call")
    val saatva_group_audio_call: String get() = tr("saatva_group_audio_call", "DaldaTo group audio call")
    val saatva_group_video_call: String get() = tr("saatva_group_video_call", "DaldaTo group video call")
    val saatva_audio_call_desc: String get() =
        tr("saatva_audio_call_desc", "App-to-app voice call over DaldaTo")
    val saatva_video_call_desc: String get() =
        tr("saatva_video_call_desc", "App-to-app video call over DaldaTo")
    val mobile_call_desc: String get() =
        tr("mobile_call_desc", "Uses your phone service. Not a DaldaTo call and not end-to-end encrypted by DaldaTo.")

    // Mobile-network call handoff
    val mobile_call_unsupported: String get() =
        tr("mobile_call_unsupported", "Mobile calls aren't available on this device.")
    val app_calls_unavailable: String get() =
        tr("app_calls_unavailable", "DaldaTo calling isn't available in this version yet.")
    val mobile_call_handoff: String get() =
        tr("mobile_call_handoff", "Opening your phone app. Finish placing the call there.")
    val mobile_call_no_telephony: String get() =
        tr("mobile_call_no_telephony", "This device can't make mobile calls.")
    val mobile_call_no_dialer: String get() =
        tr("mobile_call_no_dialer", "No phone app was found to place this call.")
    val mobile_call_desktop: String get() =
        tr("mobile_call_desktop", "Mobile calls need a phone. Use DaldaTo on your Android phone.")

    // Keypad
    val key_star: String get() = tr("key_star", "Star")
    val key_hash: String get() = tr("key_hash", "Hash")
    val key_plus: String get() = tr("key_plus", "Plus")
    /**
     * The whole literal is the token. An unreplaced read shows "{digit}" itself; replaced with
     * "7", it returns "7". A table entry can wrap the digit in other words, and the substitution
     * still works.
     */
    val key_digit: String get() = tr("key_digit", "{digit}")
    val keypad: String get() = tr("keypad", "Keypad")
    val enter_number: String get() = tr("enter_number", "Enter a number")
    val no_number_entered: String get() = tr("no_number_entered", "No number entered")
    /**
     * {number} replaced with "98765" gives "Number: 98765". No digit grouping or formatting is
     * applied here.
     */
    val entered_number: String get() = tr("entered_number", "Number: {number}")
    val delete_digit: String get() = tr("delete_digit", "Delete")
    val clear: String get() = tr("clear", "Clear")
    val long_press_for_plus: String get() = tr("long_press_for_plus", "Long-press for plus")
    val number_needs_contact: String get() =
        tr("number_needs_contact", "DaldaTo calls need a contact. Numbers can't be matched to contacts yet.")
    val enter_number_first: String get() = tr("enter_number_first", "Enter a number first.")

    // Availability labels
    val available: String get() = tr("available", "Available")
    /**
     * Replacing {reason} with the value of no_phone_number gives "Not available: No phone number
     * is saved for this person." Each part follows the current language on its own.
     */
    val not_available_reason: String get() = tr("not_available_reason", "Not available: {reason}")

    // Call details
    val call_details: String get() = tr("call_details", "Call details")
    val call_person: String get() = tr("call_person", "Call {name}")
    val no_phone_number: String get() = tr("no_phone_number", "No phone number is saved for this person.")
    val call_decisions: String get() = tr("call_decisions", "Decisions")
    val open_questions: String get() = tr("open_questions", "Open questions")
    val not_produced_for_call: String get() = tr("not_produced_for_call", "Not produced for this call")
    val no_chat_for_call: String get() = tr("no_chat_for_call", "There is no chat with this person yet.")
    val show_reason: String get() = tr("show_reason", "Show reason")

    // In-call controls
    val call_declined: String get() = tr("call_declined", "Call declined")
    val call_control_waiting: String get() = tr("call_control_waiting", "Available once the call connects.")
    /**
     * {max} replaced with 4 gives "Video calls can have up to 4 people, including you." The limit
     * itself is not stored here; only the token marks where it goes.
     */
    val video_limit_reached: String get() = tr("video_limit_reached", "Video calls can have up to {max} people, including you.")
    val mic_control_unavailable: String get() = tr("mic_control_unavailable", "Microphone control isn't available in this version yet.")
    val audio_route: String get() = tr("audio_route", "Audio")
    val speaker_unavailable: String get() = tr("speaker_unavailable", "Choosing the speaker isn't available in this version yet.")
    val speaker_on: String get() = tr("speaker_on", "Speaker on")
    val speaker_off: String get() = tr("speaker_off", "Speaker off")
    val transcript_unavailable: String get() = tr("transcript_unavailable", "Transcripts aren't available for this call.")
    val recording_unavailable: String get() = tr("recording_unavailable", "Recording isn't available for this call.")
    val camera_off_action: String get() = tr("camera_off_action", "Turn camera off")
    val camera_on_action: String get() = tr("camera_on_action", "Turn camera on")
    val camera_unavailable: String get() = tr("camera_unavailable", "Camera control isn't available in this version yet.")
    val camera_is_off: String get() = tr("camera_is_off", "Camera off")
    val keypad_tones_unavailable: String get() = tr("keypad_tones_unavailable", "The keypad isn't available during calls yet.")
    /**
     * Two tokens. With 3 and 8, the text becomes "3/8 participants"; leaving {max} unreplaced
     * shows "3/{max} participants".
     */
    val participants_of_max: String get() = tr("participants_of_max", "{count}/{max} participants")
    val call_full: String get() = tr("call_full", "Full")
    val participant_not_connected: String get() = tr("participant_not_connected", "Not connected")
    val video_not_connected: String get() = tr("video_not_connected", "Video not connected")
    val call_held_by_other: String get() = tr("call_held_by_other", "Held by the other person")
    val call_on_hold: String get() = tr("call_on_hold", "On hold")

    // Onboarding
    val onboarding_step_of: String get() = tr("onboarding_step_of", "Step {n} of {total}")
    val onboarding_verify_title: String get() = tr("onboarding_verify_title", "Verify your account")

    // Mobile confirmation
    val mobile_confirm_failed: String get() = tr("mobile_confirm_failed", "Couldn't save your number. Try again.")
    val mobile_confirm_label: String get() = tr("mobile_confirm_label", "Mobile number")
    val mobile_confirm_no: String get() = tr("mobile_confirm_no", "No, change")
    /**
     * {number} is shown as given. With "+91 98765 43210" filled in, the question reads "Is +91
     * 98765 43210 your mobile number?", so any formatting must happen before substitution.
     */
    val mobile_confirm_question: String get() = tr("mobile_confirm_question", "Is {number} your mobile number?")
    val mobile_confirm_sub: String get() = tr(
        "mobile_confirm_sub",
        "We'll show this number as confirmed by you. It isn't verified until you complete SMS verification later.",
    )
    val mobile_confirm_title: String get() = tr("mobile_confirm_title", "Your mobile number")
    val mobile_confirm_yes: String get() = tr("mobile_confirm_yes", "Yes, confirm")
    val onboarding_signin_sub: String get() = tr(
        "onboarding_signin_sub",
        "Use your Google account to create or sign in to your DaldaTo account.",
    )

    // Sign-in
    val onboarding_signin_title: String get() = tr("onboarding_signin_title", "Sign in to DaldaTo")

    // Email OTP sign-in
    val onboarding_email_otp_title: String get() = tr("onboarding_email_otp_title", "Sign in with Email")
    /**
     * Six digits are written into this literal, as in email_otp_placeholder and
     * email_auth_code_sent. By contrast, code_digits takes the count through {n}, so a change in
     * code length means editing each of these literals.
     */
    val onboarding_email_otp_sub: String get() = tr(
        "onboarding_email_otp_sub",
        "Enter your email and mobile number. We'll send a 6-digit code to your email.",
    )
    val email_placeholder: String get() = tr("email_placeholder", "name@example.com")
    val mobile_placeholder: String get() = tr("mobile_placeholder", "Mobile number")
    val send_email_otp: String get() = tr("send_email_otp", "Send code to email")
    val email_otp_code: String get() = tr("email_otp_code", "Email OTP code")
    val email_otp_code_label: String get() = tr("email_otp_code_label", "Code from email")
    val email_otp_placeholder: String get() = tr("email_otp_placeholder", "Enter 6-digit code")
    val verify_email_otp: String get() = tr("verify_email_otp", "Verify code")
    val resend_email_otp: String get() = tr("resend_email_otp", "Resend code")
    /**
     * {time} follows "Code expires in " directly. With "4:59" it reads "Code expires in 4:59", so
     * any unit or format must be part of the replacement.
     */
    val email_otp_expires: String get() = tr("email_otp_expires", "Code expires in {time}")
    /**
     * Mirrors email_otp_expires with a different key. "0:30" in place of {time} gives "Resend
     * available in 0:30".
     */
    val email_otp_resend_in: String get() = tr("email_otp_resend_in", "Resend available in {time}")

    // Email OTP status and errors
    val email_auth_sending: String get() = tr("email_auth_sending", "Sending…")
    val email_auth_code_sent: String get() = tr("email_auth_code_sent", "Code sent. Check your email for a 6-digit code.")
    val email_auth_verifying: String get() = tr("email_auth_verifying", "Verifying…")
    val email_auth_change_details: String get() = tr("email_auth_change_details", "Change email or mobile")
    val email_auth_incorrect_code: String get() = tr("email_auth_incorrect_code", "Incorrect code. Please check and try again.")
    val email_auth_code_expired: String get() = tr("email_auth_code_expired", "This code has expired. Request a new code.")
    val email_auth_too_many_attempts: String get() = tr("email_auth_too_many_attempts", "Too many attempts. Request a new code.")
    val email_auth_try_later: String get() = tr("email_auth_try_later", "Too many requests. Please try again later.")
    val email_auth_resend_wait: String get() = tr("email_auth_resend_wait", "Please wait a few seconds before requesting another code.")
    val email_auth_unavailable: String get() = tr("email_auth_unavailable", "Service temporarily unavailable. Please try again.")
    val email_auth_network: String get() = tr("email_auth_network", "No internet connection. Check your connection and try again.")
    val email_auth_invalid_email: String get() = tr("email_auth_invalid_email", "Enter a valid email address.")
    val email_auth_invalid_mobile: String get() = tr("email_auth_invalid_mobile", "Enter a valid mobile number.")
    val email_auth_session_failed: String get() = tr(
        "email_auth_session_failed",
        "Sign-in could not be completed. Please try again.",
    )
    val email_auth_device_check: String get() = tr(
        "email_auth_device_check",
        "Sign-in could not be completed on this computer. Make sure its date and time are set automatically, then try again.",
    )
    val email_auth_unexpected: String get() = tr("email_auth_unexpected", "Something went wrong. Please try again.")

    // Account confirmation
    val confirm_title: String get() = tr("confirm_title", "Welcome to DaldaTo")
    val legal_reconsent_title: String get() = tr("legal_reconsent_title", "Review updated Terms and Privacy")
    val legal_reconsent_sub: String get() = tr("legal_reconsent_sub", "Please review the current documents before continuing.")
    val confirm_email_mobile: String get() = tr("confirm_email_mobile", "Confirm your email & mobile")
    val use_another_google_account: String get() = tr("use_another_google_account", "Use another Google account")
    val add_google_account: String get() = tr("add_google_account", "Add a Google account")
    val previous_account: String get() = tr("previous_account", "Previous account")
    /**
     * The \n\n pair puts a blank line between the tagline and the second sentence wherever the
     * text is shown with line breaks honoured. A translation needs its own line breaks to keep
     * that layout.
     */
    val confirm_sub: String get() = tr(
        "confirm_sub",
        "Private. Secure. Made for meaningful conversations.\n\nYou're almost ready to start using DaldaTo.",
    )
    val confirm_question: String get() = tr("confirm_question", "Are these your email address and mobile number?")
    /**
     * The upper-case wording is part of the literal, not a styling applied here.
     * confirm_consent_intro quotes these exact words, so changing either literal or translation
     * breaks the match between the button and the sentence that names it.
     */
    val confirm_yes_confirm: String get() = tr("confirm_yes_confirm", "YES, CONFIRM")
    val confirm_no_change: String get() = tr("confirm_no_change", "NO, CHANGE")
    val email_label: String get() = tr("email_label", "Email")

    // Terms-of-use consent
    val confirm_consent_intro: String get() = tr("confirm_consent_intro", "By pressing YES, CONFIRM, you confirm and agree that:")
    /**
     * The eight bullets are separate properties with numbered keys. Strings holds no list of them,
     * so code showing the set must name each property, and a ninth bullet needs a new property and
     * a new key.
     */
    val confirm_consent_bullet_1: String get() = tr(
        "confirm_consent_bullet_1",
        "The displayed email address and mobile number belong to you and the information you provided is accurate.",
    )
    val confirm_consent_bullet_2: String get() = tr(
        "confirm_consent_bullet_2",
        "You agree to the DaldaTo Terms of Use and Privacy Policy applicable to this Alpha application.",
    )
    val confirm_consent_bullet_3: String get() = tr(
        "confirm_consent_bullet_3",
        "You understand that this is an Alpha version and may contain incomplete functionality, errors, interruptions, or changes during testing.",
    )
    val confirm_consent_bullet_4: String get() = tr(
        "confirm_consent_bullet_4",
        "You will use DaldaTo only for lawful and legitimate purposes.",
    )
    val confirm_consent_bullet_5: String get() = tr(
        "confirm_consent_bullet_5",
        "You will not use DaldaTo to harass, threaten, impersonate, defraud, deceive, exploit, or harm another person.",
    )
    val confirm_consent_bullet_6: String get() = tr(
        "confirm_consent_bullet_6",
        "You will not distribute spam, malware, illegal material, abusive material, or content infringing the rights of others.",
    )
    val confirm_consent_bullet_7: String get() = tr(
        "confirm_consent_bullet_7",
        "You will not attempt unauthorized access, interfere with security mechanisms, attack DaldaTo infrastructure, other accounts, services, or devices, or otherwise misuse the application.",
    )
    val confirm_consent_bullet_8: String get() = tr(
        "confirm_consent_bullet_8",
        "You are responsible for protecting access to your account/device and activity performed through your account.",
    )
    val onboarding_verify_sub: String get() = tr(
        "onboarding_verify_sub",
        "A mobile number is required. You can also add an email address.",
    )
    val verify_mobile: String get() = tr("verify_mobile", "Mobile number")

    // Verification
    val verify_email: String get() = tr("verify_email", "Email ID")
    val email_address: String get() = tr("email_address", "Email address")
    val mobile_number: String get() = tr("mobile_number", "Mobile number")
    val country_code: String get() = tr("country_code", "Country code")
    /**
     * {code} replaced with "+91" gives "Country code +91. Change". The trailing "Change" is part
     * of the same literal.
     */
    val country_code_button: String get() = tr("country_code_button", "Country code {code}. Change")
    val send_code: String get() = tr("send_code", "Send code")
    /**
     * {destination} can hold a number or an address. Whatever replaces it appears after "to "
     * exactly as passed, so masking or formatting happens before substitution.
     */
    val code_sent_to: String get() = tr("code_sent_to", "We sent a code to {destination}")
    val change_number: String get() = tr("change_number", "Change number")
    val change_email: String get() = tr("change_email", "Change email")
    val verification_code: String get() = tr("verification_code", "Verification code")
    /**
     * With {n} replaced by 6, it reads "Enter the 6-digit code". This keeps the length out of the
     * text, unlike the email OTP literals that write 6 directly.
     */
    val code_digits: String get() = tr("code_digits", "Enter the {n}-digit code")
    val verify: String get() = tr("verify", "Verify")
    val verified: String get() = tr("verified", "Verified")
    val resend_code: String get() = tr("resend_code", "Resend code")
    /**
     * {time} replaced with "0:45" gives "Resend code in 0:45". Without substitution, the braces
     * show.
     */
    val resend_in: String get() = tr("resend_in", "Resend code in {time}")

    // Verification errors
    val verify_err_destination: String get() = tr("verify_err_destination", "Check the number or email address and try again.")
    val verify_err_code: String get() = tr("verify_err_code", "That code isn\u2019t right. Try again.")
    val verify_err_expired: String get() = tr("verify_err_expired", "This code has expired. Request a new one.")
    val verify_err_attempts: String get() = tr("verify_err_attempts", "Too many attempts. Please wait and request a new code.")
    val verify_err_rate: String get() = tr("verify_err_rate", "Please wait before requesting another code.")
    val verify_err_network: String get() = tr("verify_err_network", "Couldn\u2019t reach DaldaTo. Check your connection.")
    val verify_err_unavailable: String get() = tr("verify_err_unavailable", "Mobile verification is temporarily unavailable.")

    // Development builds
    val dev_build_label: String get() = tr("dev_build_label", "Development build")
    val dev_skip_note: String get() = tr("dev_skip_note", "You can continue for testing. Your account will stay unverified.")
    val dev_skip_action: String get() = tr("dev_skip_action", "Continue without verification")
    val unverified_dev_banner: String get() = tr("unverified_dev_banner", "Development build: this account is not verified.")
    val onboarding_language_title: String get() = tr("onboarding_language_title", "Choose your language")
    val onboarding_language_sub: String get() = tr("onboarding_language_sub", "DaldaTo switches to it right away. You can change it later in Settings.")
    val lang_status_complete: String get() = tr("lang_status_complete", "Fully translated")
    val lang_status_partial: String get() = tr("lang_status_partial", "Partly translated · rest in English")
    val lang_status_pending: String get() = tr("lang_status_pending", "Translation in progress · shown in English")
    val onboarding_profile_title: String get() = tr("onboarding_profile_title", "Your name")
    val onboarding_profile_sub: String get() = tr("onboarding_profile_sub", "This is how people will see you.")
    val display_name: String get() = tr("display_name", "Display name")
    val display_name_hint: String get() = tr("display_name_hint", "Required")
    /**
     * The limit of 50 appears only in the wording. Nothing in this object enforces a length, so
     * the text and any check elsewhere must be changed together.
     */
    val display_name_too_long: String get() = tr("display_name_too_long", "Use 50 characters or fewer.")
    val add_photo_optional: String get() = tr("add_photo_optional", "Add photo (optional)")
    val photo_unavailable: String get() = tr("photo_unavailable", "Adding a profile photo isn\u2019t available in this version yet.")
    val continue_action: String get() = tr("continue_action", "Continue")
    val onboarding_setup_title: String get() = tr("onboarding_setup_title", "Set up DaldaTo")
    val onboarding_setup_sub: String get() = tr("onboarding_setup_sub", "Start with our recommended setup or choose a few things yourself.")
    val setup_recommended: String get() = tr("setup_recommended", "Recommended setup")
    val setup_recommended_body: String get() = tr("setup_recommended_body", "Privacy-conscious defaults. Change anything later in Settings.")
    val setup_custom: String get() = tr("setup_custom", "Custom setup")
    val setup_custom_body: String get() = tr("setup_custom_body", "Choose your appearance and accessibility now.")

    // Recommended setup
    val rec_theme_system: String get() = tr("rec_theme_system", "Appearance follows your device")
    val rec_motion_standard: String get() = tr("rec_motion_standard", "Standard animations")
    val rec_smart_off: String get() = tr("rec_smart_off", "Smart features stay off until you turn them on")
    val rec_contacts_private: String get() = tr("rec_contacts_private", "Your contacts aren\u2019t uploaded")
    val rec_permissions_when_needed: String get() =
        tr("rec_permissions_when_needed", "Permissions are asked only when a feature needs them")
    val setup_later_group: String get() = tr("setup_later_group", "Available later in Settings")
    val not_adjustable_yet: String get() = tr("not_adjustable_yet", "Can\u2019t be changed yet")
    val contact_discovery: String get() = tr("contact_discovery", "Find friends from contacts")

    // Contact discovery
    val discoverable_by_mobile: String get() =
        tr("discoverable_by_mobile", "Let people who have your mobile number find you on DaldaTo")
    /**
     * The pieces are concatenated before tr is called. The space after "SMS." is what separates
     * the two sentences in the single literal tr receives.
     */
    val discoverable_by_mobile_note: String get() = tr(
        "discoverable_by_mobile_note",
        "Off unless you turn it on. Your number is confirmed by you, not verified by SMS. " +
            "People who find you can message and call you on DaldaTo; your email and devices are never shown.",
    )
    val discovery_invalid_identifier: String get() = tr(
        "discovery_invalid_identifier",
        "Enter a mobile number (with country code if outside India) or an email address.",
    )
    val discovery_rate_limited: String get() = tr("discovery_rate_limited", "Too many lookups. Please try again later.")
    val discovery_own_number: String get() = tr("discovery_own_number", "That's your own number.")
    val number_not_on_daldato: String get() = tr("number_not_on_daldato", "This number isn't on DaldaTo.")
    val number_not_on_daldato_mobile: String get() = tr(
        "number_not_on_daldato_mobile",
        "This number isn't on DaldaTo. You can call it with your mobile network.",
    )
    val dial_message: String get() = tr("dial_message", "Message on DaldaTo")
    val discovery_checking: String get() = tr("discovery_checking", "Checking…")

    // App-to-app calling
    val app_video_unavailable: String get() = tr(
        "app_video_unavailable",
        "Video calling isn't available on this device yet. You can make a DaldaTo audio call.",
    )
    val app_calls_one_to_one: String get() = tr("app_calls_one_to_one", "DaldaTo calls are one-to-one in this version.")
    val app_call_in_progress: String get() = tr("app_call_in_progress", "You're already on a call.")
    val call_no_answer: String get() = tr("call_no_answer", "No answer")
    val call_peer_unavailable: String get() = tr("call_peer_unavailable", "This person can't receive DaldaTo calls right now.")
    val call_could_not_connect: String get() = tr("call_could_not_connect", "The call couldn't connect. Check your connection and try again.")
    val unknown_caller: String get() = tr("unknown_caller", "DaldaTo user")
    val attachment_send_failed: String get() = tr(
        "attachment_send_failed",
        "The file couldn't be sent. Check your connection and try again.",
    )
    val attachment_open_failed: String get() = tr("attachment_open_failed", "The file couldn't be opened.")

    // Notifications
    val notification_new_message: String get() = tr("notification_new_message", "New message")
    val notification_incoming_call: String get() = tr("notification_incoming_call", "Incoming DaldaTo audio call")
    val notification_incoming_video_call: String get() =
        tr("notification_incoming_video_call", "Incoming DaldaTo video call")
    val notification_channel_messages: String get() = tr("notification_channel_messages", "Messages")
    val notification_channel_calls: String get() = tr("notification_channel_calls", "Calls")

    // Encrypted backup
    val backup_explainer: String get() = tr(
        "backup_explainer",
        "Your chats, contacts and call history can be backed up with end-to-end encryption to DaldaTo. " +
            "Only your recovery code can unlock the backup \u2014 DaldaTo never has it. If you lose the code, the backup can't be restored.",
    )
    val backup_turn_on: String get() = tr("backup_turn_on", "Turn on encrypted backup")
    val backup_turn_off: String get() = tr("backup_turn_off", "Turn off backup")
    val backup_turned_off: String get() =
        tr("backup_turned_off", "Backup is off. Your recovery code is no longer stored on this device.")
    val backup_code_title: String get() = tr("backup_code_title", "Save your recovery code")
    val backup_code_body: String get() = tr(
        "backup_code_body",
        "Write this code down or store it in a password manager. You need it to restore your backup on a new device. It is shown only now.",
    )
    val backup_code_confirm: String get() = tr("backup_code_confirm", "Type or paste the code to confirm you saved it")
    val backup_code_label: String get() = tr("backup_code_label", "Recovery code")
    val backup_wrong_code: String get() = tr("backup_wrong_code", "That recovery code doesn't match.")
    val backup_none_found: String get() = tr("backup_none_found", "No backup was found for this account.")
    val backup_restore_not_empty: String get() =
        tr("backup_restore_not_empty", "Restore is only possible on a device that has no chats yet.")
    val backup_failed: String get() =
        tr("backup_failed", "The backup couldn't be completed. Check your connection and try again.")
    val backup_done: String get() = tr("backup_done", "Backup complete.")
    val backup_restore_body: String get() = tr(
        "backup_restore_body",
        "Enter the recovery code you saved when you turned on backup. Restoring replaces nothing: it only works on a device with no chats yet.",
    )
    val backup_restored: String get() = tr("backup_restored", "Backup restored.")

    // Communities
    val community_create: String get() = tr("community_create", "Create community")
    val community_name: String get() = tr("community_name", "Community name")
    val community_description: String get() = tr("community_description", "Description (optional)")
    val community_invite: String get() = tr("community_invite", "Invite")
    val community_invited_you: String get() = tr("community_invited_you", "You're invited to join")
    val community_accept: String get() = tr("community_accept", "Join")
    val community_decline: String get() = tr("community_decline", "Decline")
    val community_add_subgroup: String get() = tr("community_add_subgroup", "Add group")
    val community_requests: String get() = tr("community_requests", "Join requests")
    val community_approve: String get() = tr("community_approve", "Approve")
    val community_requested: String get() = tr("community_requested", "Request sent")
    val community_public_flag: String get() = tr("community_public_flag", "Members can ask to join")
    val community_failed: String get() =
        tr("community_failed", "That couldn't be completed. Check your connection and try again.")
    val community_pick_contact: String get() = tr("community_pick_contact", "Invite a contact")
    val community_pick_group: String get() = tr("community_pick_group", "Choose one of your groups")
    val community_open: String get() = tr("community_open", "Open")
    val community_member: String get() = tr("community_member", "A community member asked to join")
    val community_members: String get() = tr("community_members", "{count} members")
    val community_nothing_to_pick: String get() = tr("community_nothing_to_pick", "Nothing to choose yet.")

    // Call data usage
    val low_data_calls_hint: String get() = tr(
        "low_data_calls_hint",
        "Lowers call quality to use less mobile data. Applies to DaldaTo calls on this device.",
    )

    /**
     * {target} is shown as passed. Replaced with a support address or link, it appears at the end
     * of "You can reach us at ".
     */
    val link_open_failed: String get() =
        tr("link_open_failed", "Couldn't open it here. You can reach us at {target}.")

    val call_permission_needed: String get() =
        tr("call_permission_needed", "Allow microphone access to make DaldaTo calls.")

    val discovery_unavailable: String get() =
        tr("discovery_unavailable", "Couldn't look that up right now. Please try again.")

    val encrypted_backup: String get() = tr("encrypted_backup", "Encrypted backup")

    /**
     * The first piece ends with a space after "notifications", so the concatenated literal reads
     * "...or notifications only when...". Without that space, the two words would join.
     */
    val permissions_contextual_note: String get() = tr(
        "permissions_contextual_note",
        "DaldaTo asks for permissions like microphone, camera, contacts or notifications " +
            "only when you first use a feature that needs them.",
    )
    val start_using_daldato: String get() = tr("start_using_daldato", "Start using DaldaTo")

    // Error messages
    val err_search: String get() = tr("err_search", "Couldn\u2019t search right now.")
    val err_load_calls: String get() = tr("err_load_calls", "Couldn\u2019t load your calls.")
    val err_load_conversation: String get() = tr("err_load_conversation", "Couldn\u2019t open this chat.")
    val err_load_messages: String get() = tr("err_load_messages", "Couldn\u2019t load messages.")
    val err_send_message: String get() = tr("err_send_message", "Couldn\u2019t send the message.")
    val err_delete_message: String get() = tr("err_delete_message", "Couldn\u2019t delete the message.")

    // Delete-for-everyone status
    val deletion_pending: String get() =
        tr("deletion_pending", "Deletion requested. Recipient acknowledgement is pending.")
    val deletion_acknowledged: String get() =
        tr("deletion_acknowledged", "Deletion acknowledged by the recipient.")
    val deletion_rejected: String get() =
        tr("deletion_rejected", "A deletion request was rejected. Other accepted requests remain pending.")
    val err_block_contact: String get() = tr("err_block_contact", "Couldn\u2019t block this contact.")
    val err_load_conversations: String get() = tr("err_load_conversations", "Couldn\u2019t load your chats.")
    val err_update_conversation: String get() = tr("err_update_conversation", "Couldn\u2019t update this chat.")
    val err_create_conversation: String get() = tr("err_create_conversation", "Couldn\u2019t start the chat.")
    val err_delete_conversation: String get() = tr("err_delete_conversation", "Couldn\u2019t delete the chat.")
    val err_load_contacts: String get() = tr("err_load_contacts", "Couldn\u2019t load your contacts.")
    val err_update_contact: String get() = tr("err_update_contact", "Couldn\u2019t update this contact.")
    val err_load_devices: String get() = tr("err_load_devices", "Couldn\u2019t load your devices.")
    val err_load_blocked: String get() = tr("err_load_blocked", "Couldn\u2019t load blocked contacts.")
    val err_load_backups: String get() = tr("err_load_backups", "Couldn\u2019t load backups.")
    val err_load_consents: String get() = tr("err_load_consents", "Couldn\u2019t load your choices for smart features.")
    val err_unblock_contact: String get() = tr("err_unblock_contact", "Couldn\u2019t unblock this contact.")

    // About & legal
    val settings_about_legal: String get() = tr("settings_about_legal", "About & legal")
    val app_version: String get() = tr("app_version", "App version")
    val legal: String get() = tr("legal", "Legal")
    val terms_and_conditions: String get() = tr("terms_and_conditions", "Terms & Conditions")
    val open_source_licences: String get() = tr("open_source_licences", "Open-source licences")
    /**
     * The literal already starts with "Version ", so the value that replaces {version} should be
     * the bare identifier. Passing one that starts with the word would repeat it.
     */
    val legal_version: String get() = tr("legal_version", "Version {version}")
    val opens_in_browser: String get() = tr("opens_in_browser", "Opens in your browser")
    val opens_in_app: String get() = tr("opens_in_app", "Opens in DaldaTo")
    val not_available_right_now: String get() = tr("not_available_right_now", "Not available right now")
    val legal_doc_unavailable: String get() =
        tr("legal_doc_unavailable", "{document} isn\u2019t available right now. Please try again later.")
    val legal_browser_unavailable: String get() =
        tr("legal_browser_unavailable", "Couldn\u2019t open your browser.")
    val legal_record_unavailable: String get() =
        tr("legal_record_unavailable", "Your agreement couldn\u2019t be saved. Please try again later.")
    val legal_agreement_title: String get() = tr("legal_agreement_title", "Terms & Privacy")
    val legal_agree_text: String get() = tr(
        "legal_agree_text",
        "I agree to the Terms & Conditions and acknowledge the Privacy Policy.",
    )

    // Unpublished legal content
    val legal_dev_unpublished: String get() = tr(
        "legal_dev_unpublished",
        "NON-CANONICAL / DEVELOPMENT ONLY. Acknowledgement applies only to this unverified session. Legal content is pending approval.",
    )
    val legal_unavailable_cannot_finish: String get() = tr(
        "legal_unavailable_cannot_finish",
        "The Terms & Conditions aren\u2019t available right now, so setup can\u2019t be finished. Please try again later.",
    )
    val start_daldato: String get() = tr("start_daldato", "Start DaldaTo")

    // Updated legal terms
    val legal_updated_title: String get() = tr("legal_updated_title", "We\u2019ve updated our terms")
    val legal_updated_body: String get() =
        tr("legal_updated_body", "Please review the updated documents. To keep using DaldaTo, agree to the new versions.")
    val legal_agree_updated: String get() =
        tr("legal_agree_updated", "I agree to the updated Terms & Conditions and acknowledge the updated Privacy Policy.")
    val not_now: String get() = tr("not_now", "Not now")
    val accept_and_continue: String get() = tr("accept_and_continue", "Agree and continue")

    // Purpose labels
    val safety_number_verification: String
        get() = tr("safety_number_verification", "Safety-number verification")
    val safety_number_purpose: String
        get() = tr("safety_number_purpose", "Confirm with a contact that your chat is end-to-end encrypted.")
    val recovery_phrase_purpose: String
        get() = tr("recovery_phrase_purpose", "Protects your encrypted backup and lets you recover your account on a new device.")

    // Byte sizes
    val size_bytes: String get() = tr("size_bytes", "{n} B")
    /**
     * Only the unit label differs among size_bytes, size_kb, size_mb and size_gb. No conversion
     * happens here: the caller picks the key and fills {n}, so "1.5" with this key gives "1.5 KB".
     */
    val size_kb: String get() = tr("size_kb", "{n} KB")
    val size_mb: String get() = tr("size_mb", "{n} MB")
    val size_gb: String get() = tr("size_gb", "{n} GB")

    // Mobile and email fields
    val mobile_number_required: String get() = tr("mobile_number_required", "Mobile number (required)")
    val email_address_optional: String get() = tr("email_address_optional", "Email address (optional)")
    val email_optional_after_mobile: String get() = tr(
        "email_optional_after_mobile",
        "Optional. You can add and verify an email after your mobile number.",
    )
    val email_optional_skip: String get() =
        tr("email_optional_skip", "Optional. You can continue without an email.")
    /**
     * email_verification_unavailable has the same English. Each key is looked up separately, so
     * each screen shows a translation only if its own key has a table entry.
     */
    val email_verification_later: String get() =
        tr("email_verification_later", "Email verification is temporarily unavailable.")
    val send_email_code: String get() = tr("send_email_code", "Send email code")
    val verify_email_action: String get() = tr("verify_email_action", "Verify email")
    val email_verified: String get() = tr("email_verified", "Email verified")
    val mobile_verified: String get() = tr("mobile_verified", "Mobile number verified")
    val email_verification_unavailable: String get() = tr(
        "email_verification_unavailable",
        "Email verification is temporarily unavailable.",
    )

    // Desktop sign-in panel
    val desk_from_india: String get() = tr("desk_from_india", "From INDIA")
    val desk_for_india: String get() = tr("desk_for_india", "for INDIA")
    val desk_india_word: String get() = tr("desk_india_word", "INDIA")
    /**
     * tr returns the literal as given, and here it is Devanagari text rather than English. A
     * language without a table entry for this key still shows this script.
     */
    val desk_hindi_slogan: String get() = tr("desk_hindi_slogan", "अपने देश का ऐप")
    val desk_tagline: String get() = tr("desk_tagline", "People. Conversations. A Stronger India.")
    val desk_benefit_everyone_title: String get() = tr("desk_benefit_everyone_title", "For Every Indian")
    val desk_benefit_everyone_body: String get() =
        tr("desk_benefit_everyone_body", "Individuals, families, businesses and communities.")
    val desk_benefit_secure_title: String get() = tr("desk_benefit_secure_title", "Safe & Secure")
    val desk_benefit_secure_body: String get() =
        tr("desk_benefit_secure_body", "Your data. Your privacy. Your control.")
    val desk_benefit_india_title: String get() = tr("desk_benefit_india_title", "Built for India")
    val desk_benefit_india_body: String get() =
        tr("desk_benefit_india_body", "Our people. Our languages. Our needs.")
    val desk_benefit_together_title: String get() = tr("desk_benefit_together_title", "Together, Stronger")
    val desk_benefit_together_body: String get() =
        tr("desk_benefit_together_body", "Because a connected India is a stronger India.")
    val desk_for_everyone: String get() = tr("desk_for_everyone", "DaldaTo is for everyone.")
    val desk_people_description: String get() =
        tr("desk_people_description", "People of all ages across India using DaldaTo on phones and laptops.")

    // Profile setup and contacts
    val onboarding_profile_setup_title: String get() =
        tr("onboarding_profile_setup_title", "Set up your profile")
    val onboarding_profile_setup_sub: String get() =
        tr("onboarding_profile_setup_sub", "Your display name is required. Photo and thought are optional.")
    val my_thought: String get() = tr("my_thought", "My Thought")
    val my_thought_placeholder: String get() = tr("my_thought_placeholder", "Write a thought...")
    val language_label: String get() = tr("language_label", "Language")
    val choose_language: String get() = tr("choose_language", "Choose language")
    val add_contact: String get() = tr("add_contact", "Add contact")
    val sync_phone_contacts: String get() = tr("sync_phone_contacts", "Sync phone contacts")
    val on_daldato: String get() = tr("on_daldato", "On DaldaTo")
    val phone_contacts: String get() = tr("phone_contacts", "Phone contacts")
    val no_daldato_contacts: String get() =
        tr("no_daldato_contacts", "No DaldaTo contacts yet")
    val contacts_privacy_note: String get() = tr(
        "contacts_privacy_note",
        "Find people you know on DaldaTo. Contact access is optional.",
    )
    val contacts_sync_not_synced: String get() =
        tr("contacts_sync_not_synced", "Phone contacts not synced")
    val contacts_sync_permission_required: String get() =
        tr("contacts_sync_permission_required", "Contact access is needed to find people you know.")
    val contacts_sync_syncing: String get() = tr("contacts_sync_syncing", "Syncing phone contacts…")
    val contacts_sync_synced: String get() = tr("contacts_sync_synced", "Phone contacts synced")
    val contacts_sync_permission_denied: String get() = tr(
        "contacts_sync_permission_denied",
        "Contact access was not allowed. You can allow it in system settings.",
    )
    val contacts_sync_unavailable: String get() =
        tr("contacts_sync_unavailable", "Phone contact sync isn't available in this version yet.")
    val add_contact_identifier: String get() = tr("add_contact_identifier", "Mobile number or email")
    val add_contact_find: String get() = tr("add_contact_find", "Find")
    val add_contact_done: String get() = tr("add_contact_done", "Contact added")
    val add_contact_not_found: String get() =
        tr("add_contact_not_found", "No DaldaTo user found.")
    val add_contact_unavailable: String get() =
        tr("add_contact_unavailable", "Adding contacts isn't available in this version yet.")
    val invite: String get() = tr("invite", "Invite")
    val invite_sent: String get() = tr("invite_sent", "Invitation sent")
    val invite_unavailable: String get() =
        tr("invite_unavailable", "Invites aren't available in this version yet.")
    val daldato_label: String get() = tr("daldato_label", "DaldaTo")
    val phone_contact_label: String get() = tr("phone_contact_label", "Phone contact")
    val contact_action_audio: String get() = tr("contact_action_audio", "Audio")
    val contact_action_video: String get() = tr("contact_action_video", "Video")
    val action_unavailable: String get() =
        tr("action_unavailable", "This action isn't available in this version yet.")

    val attachment_kind_unavailable: String get() =
        tr("attachment_kind_unavailable", "This attachment type isn't available here yet.")

    // Block and report
    val block_confirm: String get() = tr(
        "block_confirm",
        "Block {name}? Your chat history isn't deleted, and blocking doesn't remove either of you from groups you share.",
    )
    /**
     * {name} is left unfilled. With "Ravi" it reads "Unblock Ravi?", and unreplaced it shows the
     * braces.
     */
    val unblock_confirm: String get() = tr("unblock_confirm", "Unblock {name}?")
    /**
     * The name token is followed by a second sentence in the same key. A translation must keep
     * {name} somewhere in the text for substitution to find it.
     */
    val report_confirm: String get() = tr("report_confirm", "Report {name}? Reports help keep DaldaTo safe.")
    val report_sent: String get() = tr("report_sent", "Report sent")

    // Multi-selection
    val cancel_selection: String get() = tr("cancel_selection", "Cancel selection")
    val select: String get() = tr("select", "Select")
    val select_message: String get() = tr("select_message", "Select message")
    /**
     * {count} replaced with 3 gives "3 selected". cancel_selection and select_message are separate
     * keys read alongside it.
     */
    val selected_count: String get() = tr("selected_count", "{count} selected")
    val manage_messages: String get() = tr("manage_messages", "Manage messages")
    val more_options: String get() = tr("more_options", "More options")
    val remove: String get() = tr("remove", "Remove")

    // Catch Me Up
    val catch_me_up: String get() = tr("catch_me_up", "Catch Me Up")
    val catch_up_developments: String get() = tr("catch_up_developments", "Key developments")
    val catch_up_decisions: String get() = tr("catch_up_decisions", "Decisions")
    val catch_up_questions: String get() = tr("catch_up_questions", "Questions")
    val catch_up_important: String get() = tr("catch_up_important", "Important information")
    val catch_up_sources: String get() = tr("catch_up_sources", "Jump to messages")
    /**
     * {n} replaced with 2 gives "Message 2". catch_up_sources heads the same section under its own
     * key.
     */
    val catch_up_jump: String get() = tr("catch_up_jump", "Message {n}")
    val catch_up_nothing: String get() = tr("catch_up_nothing", "Nothing important to catch up on.")

    // Clear chat, delete and leave group
    val clear_chat: String get() = tr("clear_chat", "Clear chat")
    val clear_chat_confirm: String get() = tr(
        "clear_chat_confirm",
        "Remove all messages in this chat from this device? The chat stays in your list.",
    )
    val delete_group: String get() = tr("delete_group", "Delete group")
    val delete_group_confirm: String get() = tr(
        "delete_group_confirm",
        "Delete this group for all members? This can't be undone.",
    )
    val leave_group_confirm: String get() = tr(
        "leave_group_confirm",
        "Leave this group? You'll stop receiving its messages. Your copy of the chat stays until you delete it.",
    )

    // Delete-message confirmation
    val delete_message_title: String get() = tr("delete_message_title", "Delete message?")
    /**
     * delete_message_title is the token-free single form. This one needs {count} filled; with 3,
     * it reads "Delete 3 messages?".
     */
    val delete_messages_title: String get() = tr("delete_messages_title", "Delete {count} messages?")
    val delete_mixed_note: String get() = tr(
        "delete_mixed_note",
        "Some selected messages can only be deleted for you.",
    )
    val delete_option_unavailable: String get() = tr(
        "delete_option_unavailable",
        "Not available for this selection or in this version yet.",
    )
    val delete_everyone_note: String get() = tr(
        "delete_everyone_note",
        "Everyone in the chat will see \u201cThis message was deleted\u201d.",
    )

    val remove_for_everyone: String get() = tr("remove_for_everyone", "Remove for everyone")

    val explain: String get() = tr("explain", "Explain")

    val forward_unavailable: String get() = tr(
        "forward_unavailable",
        "Forwarding isn't available in this version yet.",
    )

    // Message intelligence
    val intel_private_note: String get() = tr(
        "intel_private_note",
        "Only you can see this. The message is processed to create it, so this isn't end-to-end encrypted like your chats.",
    )
    val intel_processing: String get() = tr("intel_processing", "Working on it\u2026")
    val intel_unavailable: String get() = tr("intel_unavailable", "This isn't available in this version yet.")

    // Translation
    val translate_to: String get() = tr("translate_to", "Translate to")
    /**
     * Replacing {language} with the value of language_hindi gives "Translated to Hindi". Both
     * parts come from tr and follow the current language.
     */
    val translated_to: String get() = tr("translated_to", "Translated to {language}")
    val show_original: String get() = tr("show_original", "Show original")
    val show_translation: String get() = tr("show_translation", "Show translation")

    // Reach Me
    val reach_me: String get() = tr("reach_me", "Reach Me")
    val reach_me_sent: String get() = tr("reach_me_sent", "You asked to talk on a call.")
    val reach_me_received: String get() = tr("reach_me_received", "Wants to talk on a call.")
    val reach_me_call_now: String get() = tr("reach_me_call_now", "Call now")
    /**
     * The 15 minutes exist only in this literal and its key string. Another interval would need a
     * new key or changed text and translations.
     */
    val reach_me_15_min: String get() = tr("reach_me_15_min", "In 15 min")
    val reach_me_later: String get() = tr("reach_me_later", "Later")
    val reach_me_unavailable: String get() = tr(
        "reach_me_unavailable",
        "Reach Me isn't available in this version yet.",
    )

    // Send options
    val send_options: String get() = tr("send_options", "Send options")
    val send_quietly: String get() = tr("send_quietly", "Send quietly")
    val send_quietly_hint: String get() = tr(
        "send_quietly_hint",
        "Delivered without a notification sound where the recipient's device supports it.",
    )
    val send_quietly_unavailable: String get() = tr(
        "send_quietly_unavailable",
        "Send quietly isn't available in this version yet.",
    )

    // Me
    val me_title: String get() = tr("me_title", "Me")
    val me_subtitle: String get() = tr("me_subtitle", "Private space for yourself")
    val me_empty: String get() = tr(
        "me_empty",
        "Save notes, links, photos, documents and voice messages for yourself.",
    )
    val me_composer_hint: String get() = tr("me_composer_hint", "Message yourself")
    val me_unavailable: String get() = tr("me_unavailable", "Me isn't available in this version yet.")
    val me_kind_text: String get() = tr("me_kind_text", "Text")
    val me_kind_link: String get() = tr("me_kind_link", "Link")
    val me_kind_photo: String get() = tr("me_kind_photo", "Photo")
    val me_kind_media: String get() = tr("me_kind_media", "Video or audio")
    val me_kind_document: String get() = tr("me_kind_document", "Document")
    val me_kind_voice: String get() = tr("me_kind_voice", "Voice message")

    // Vaya
    val vaya_tagline: String get() = tr("vaya_tagline", "Your Private Virtual Friend")
    val vaya_settings: String get() = tr("vaya_settings", "Vaya")
    /**
     * {name} replaced with "Vaya" gives "Meet Vaya". The name is passed in rather than fixed, so a
     * name chosen elsewhere can be shown.
     */
    val vaya_meet: String get() = tr("vaya_meet", "Meet {name}")
    val vaya_intro_line: String get() = tr("vaya_intro_line", "Someone you can always talk to.")
    val vaya_intro_day: String get() = tr("vaya_intro_day", "Talk about your day.")
    val vaya_intro_question: String get() = tr("vaya_intro_question", "Ask a question.")
    val vaya_intro_decision: String get() = tr("vaya_intro_decision", "Think through a decision.")
    val vaya_intro_listen: String get() = tr("vaya_intro_listen", "Or just have someone listen.")
    /**
     * The 10 is written into this literal and into vaya_allowance_exhausted.
     * vaya_allowance_remaining takes its number through {count}, so only the two fixed texts need
     * editing if the allowance changes.
     */
    val vaya_free_intro: String get() = tr("vaya_free_intro", "10 messages are on us.")
    val vaya_start_talking: String get() = tr("vaya_start_talking", "Start talking")
    val vaya_personalize: String get() = tr("vaya_personalize", "Personalize Vaya")
    val vaya_personalize_optional: String get() = tr("vaya_personalize_optional", "Everything here is optional. You can change it any time.")
    val vaya_personalize_saved: String get() = tr("vaya_personalize_saved", "Saved")
    val vaya_personalize_unsaved: String get() = tr(
        "vaya_personalize_unsaved",
        "Your choices apply now but can't be saved in this version yet.",
    )
    val vaya_disclosure: String get() = tr(
        "vaya_disclosure",
        "Vaya isn't a person. Messages to Vaya are processed to create replies, so they aren't end-to-end encrypted like your chats with people.",
    )
    /**
     * {name} replaced with "Vaya" gives "Say hello to Vaya." vaya_composer_hint uses the same
     * token and needs the same name filled in to match.
     */
    val vaya_empty_conversation: String get() = tr("vaya_empty_conversation", "Say hello to {name}.")
    /**
     * Filled with the same name as vaya_empty_conversation, it reads "Message Vaya". Unreplaced,
     * the hint shows "Message {name}".
     */
    val vaya_composer_hint: String get() = tr("vaya_composer_hint", "Message {name}")
    val vaya_unavailable: String get() = tr("vaya_unavailable", "Vaya isn't available in this version yet.")

    val vaya_choose_mode: String get() = tr("vaya_choose_mode", "Conversation mode")
    val vaya_mode_talk: String get() = tr("vaya_mode_talk", "Talk with me")
    val vaya_mode_listen: String get() = tr("vaya_mode_listen", "Just listen")
    val vaya_mode_think: String get() = tr("vaya_mode_think", "Help me think")
    val vaya_mode_advice: String get() = tr("vaya_mode_advice", "Give me advice")
    val vaya_mode_cheer: String get() = tr("vaya_mode_cheer", "Cheer me up")
    val vaya_mode_ask: String get() = tr("vaya_mode_ask", "Ask anything")
    val vaya_name: String get() = tr("vaya_name", "Name")
    val vaya_identity: String get() = tr("vaya_identity", "Identity")
    val vaya_identity_woman: String get() = tr("vaya_identity_woman", "Woman")
    val vaya_identity_man: String get() = tr("vaya_identity_man", "Man")
    val vaya_identity_non_binary: String get() = tr("vaya_identity_non_binary", "Non-binary")
    val vaya_identity_neutral: String get() = tr("vaya_identity_neutral", "Gender-neutral")
    val vaya_identity_later: String get() = tr("vaya_identity_later", "Decide later")
    val vaya_age_range: String get() = tr("vaya_age_range", "Persona age range")
    val vaya_age_young_adult: String get() = tr("vaya_age_young_adult", "Young adult")
    val vaya_age_adult: String get() = tr("vaya_age_adult", "Adult")
    val vaya_age_mature: String get() = tr("vaya_age_mature", "Mature")
    val vaya_no_preference: String get() = tr("vaya_no_preference", "No preference")
    val vaya_relationship: String get() = tr("vaya_relationship", "Relationship style")
    val vaya_rel_close_friend: String get() = tr("vaya_rel_close_friend", "Close friend")
    val vaya_rel_listener: String get() = tr("vaya_rel_listener", "Listener")
    val vaya_rel_thought_partner: String get() = tr("vaya_rel_thought_partner", "Thought partner")
    val vaya_rel_mentor: String get() = tr("vaya_rel_mentor", "Mentor")
    val vaya_rel_motivator: String get() = tr("vaya_rel_motivator", "Motivator")
    val vaya_personality: String get() = tr("vaya_personality", "Personality")
    val vaya_trait_warm: String get() = tr("vaya_trait_warm", "Warm")
    val vaya_trait_witty: String get() = tr("vaya_trait_witty", "Witty")
    val vaya_trait_calm: String get() = tr("vaya_trait_calm", "Calm")
    val vaya_trait_thoughtful: String get() = tr("vaya_trait_thoughtful", "Thoughtful")
    val vaya_conversation_style: String get() = tr("vaya_conversation_style", "Conversation style")
    val vaya_style_casual: String get() = tr("vaya_style_casual", "Casual")
    val vaya_balanced: String get() = tr("vaya_balanced", "Balanced")
    val vaya_style_deep: String get() = tr("vaya_style_deep", "Deep")
    val vaya_expression: String get() = tr("vaya_expression", "Emotional expression")
    val vaya_expression_low: String get() = tr("vaya_expression_low", "Low")
    val vaya_expression_high: String get() = tr("vaya_expression_high", "High")
    val vaya_same_as_app: String get() = tr("vaya_same_as_app", "Same as app")
    val vaya_memory_preference: String get() = tr("vaya_memory_preference", "Memory")
    val vaya_memory_pref_remember: String get() = tr("vaya_memory_pref_remember", "Remember helpful things")
    val vaya_memory_pref_ask: String get() = tr("vaya_memory_pref_ask", "Ask before remembering")
    val vaya_memory_pref_off: String get() = tr("vaya_memory_pref_off", "Don't remember")
    val vaya_temporary_chat: String get() = tr("vaya_temporary_chat", "Temporary Chat")
    val vaya_temporary_off: String get() = tr("vaya_temporary_off", "Turn off Temporary Chat")
    val vaya_temporary_note: String get() = tr(
        "vaya_temporary_note",
        "Nothing from this conversation will be added to Vaya's persistent memory.",
    )
    val vaya_delete_conversation: String get() = tr("vaya_delete_conversation", "Delete conversation")
    val vaya_delete_conversation_confirm: String get() = tr(
        "vaya_delete_conversation_confirm",
        "Delete your conversation with Vaya? This can't be undone.",
    )

    val vaya_manage_memory: String get() = tr("vaya_manage_memory", "Manage Vaya memory")
    val vaya_memory_settings_hint: String get() = tr(
        "vaya_memory_settings_hint",
        "See, remove or clear what Vaya remembers.",
    )
    val vaya_memory_explainer: String get() = tr(
        "vaya_memory_explainer",
        "Things Vaya remembers to make conversations more personal. You decide what stays.",
    )
    val vaya_memory_empty: String get() = tr("vaya_memory_empty", "Vaya doesn't remember anything yet.")
    val vaya_memory_failed: String get() = tr("vaya_memory_failed", "Couldn't load Vaya's memory.")
    val vaya_memory_unavailable: String get() = tr(
        "vaya_memory_unavailable",
        "Vaya memory isn't available in this version yet.",
    )
    val vaya_memory_updated: String get() = tr("vaya_memory_updated", "Memory updated")
    val vaya_memory_cleared: String get() = tr("vaya_memory_cleared", "Vaya's memory was cleared")
    val vaya_delete_memory: String get() = tr("vaya_delete_memory", "Delete Vaya memory")
    val vaya_delete_memory_confirm: String get() = tr(
        "vaya_delete_memory_confirm",
        "Forget everything Vaya remembers about you? This can't be undone.",
    )
    val vaya_forget_everything: String get() = tr("vaya_forget_everything", "Forget everything")
    val vaya_remember_this: String get() = tr("vaya_remember_this", "Remember this")
    val vaya_forget_this: String get() = tr("vaya_forget_this", "Forget this")
    val vaya_remembered: String get() = tr("vaya_remembered", "Vaya will remember this")
    val vaya_forgotten: String get() = tr("vaya_forgotten", "Forgotten")

    // Vaya free allowance and paid access
    val vaya_allowance_remaining: String get() = tr(
        "vaya_allowance_remaining",
        "{count} free messages left",
    )
    /**
     * The allowance number is fixed in this text, whereas the remaining count above it is a token.
     * With {count} replaced by 3, the remaining text reads "3 free messages left".
     */
    val vaya_allowance_exhausted: String get() = tr(
        "vaya_allowance_exhausted",
        "You've used your 10 free messages",
    )
    val vaya_paid_body: String get() = tr(
        "vaya_paid_body",
        "Keep talking with a Day Pass or a subscription.",
    )
    val vaya_day_pass: String get() = tr("vaya_day_pass", "24-hour Day Pass")
    val vaya_subscription: String get() = tr("vaya_subscription", "Subscription")
    val vaya_price_unavailable: String get() = tr("vaya_price_unavailable", "Price not available yet")
    val vaya_paid_active: String get() = tr("vaya_paid_active", "Access unlocked")
    val vaya_paid_unavailable: String get() = tr(
        "vaya_paid_unavailable",
        "Paid access isn't available in this version yet.",
    )

    // Live call transcript
    val transcript_start: String get() = tr("transcript_start", "Turn on transcript")
    val transcript_stop: String get() = tr("transcript_stop", "Stop transcript")
    val transcript_asked_by_me: String get() = tr(
        "transcript_asked_by_me",
        "Waiting for the other person to agree to the transcript\u2026",
    )
    val transcript_asked_by_peer: String get() = tr(
        "transcript_asked_by_peer",
        "The other person wants to turn on a transcript of this call.",
    )
    val transcript_consent_note: String get() = tr(
        "transcript_consent_note",
        "If you agree, your own voice is sent to DaldaTo's speech service to be written as text. It is not stored there. The transcript stays on your devices unless you save it.",
    )
    val transcript_agree: String get() = tr("transcript_agree", "Agree")
    val transcript_decline: String get() = tr("transcript_decline", "Not now")
    val transcript_unavailable_now: String get() = tr(
        "transcript_unavailable_now",
        "Transcription isn't available right now.",
    )
    val transcript_save_to_me: String get() = tr("transcript_save_to_me", "Save transcript to Me")
    val transcript_saved_to_me: String get() = tr("transcript_saved_to_me", "Transcript saved to Me.")
    val transcript_live_note: String get() = tr(
        "transcript_live_note",
        "Transcript is on. Each person's own voice is transcribed on their side.",
    )
    /**
     * {name} replaced with "Asha" gives "Call transcript with Asha". The result is one string, so
     * a saved copy keeps the language that was current when it was built.
     */
    val transcript_header: String get() = tr("transcript_header", "Call transcript with {name}")
    val transcript_not_saved: String get() = tr(
        "transcript_not_saved",
        "Not saved. It is removed when you close this screen.",
    )

    // Vaya reply errors
    val vaya_reply_unavailable: String get() = tr(
        "vaya_reply_unavailable",
        "Vaya isn't available right now. Please try again later.",
    )
    val vaya_reply_failed: String get() = tr(
        "vaya_reply_failed",
        "Vaya couldn't reply this time. Please try again.",
    )
    val vaya_reply_busy: String get() = tr(
        "vaya_reply_busy",
        "Vaya is busy right now. Please try again in a minute.",
    )
    val vaya_reply_declined: String get() = tr(
        "vaya_reply_declined",
        "Vaya can't respond to that message. Try saying it another way.",
    )

    // Texts used by the screens and settings sections
    val account_finance_unavailable_description: String get() = tr("account_finance_unavailable_description", "Payments aren't available in this version.")
    val account_status: String get() = tr("account_status", "Account status")
    /**
     * backup_now has the identical English. Two keys exist for the same wording, and each is
     * translated only through its own entry.
     */
    val back_up_now: String get() = tr("back_up_now", "Back up now")
    val backed_up: String get() = tr("backed_up", "Backed up")
    val backup_already_restored: String get() = tr("backup_already_restored", "This backup has already been restored.")
    val backup_code_generate_new: String get() = tr("backup_code_generate_new", "Generate a new code")
    val backup_code_reissued: String get() = tr("backup_code_reissued", "A new backup code was issued.")
    val backup_custom_code_set: String get() = tr("backup_custom_code_set", "Your backup code was set.")
    val backup_unavailable: String get() = tr("backup_unavailable", "Backup isn't available right now.")
    val block_pending: String get() = tr("block_pending", "Blocking isn't available yet")
    val call_direction_label: String get() = tr("call_direction_label", "Direction")
    val call_quality_label: String get() = tr("call_quality_label", "Call quality")
    val call_quality_none: String get() = tr("call_quality_none", "No quality information")
    val communities_entry_subtitle: String get() = tr("communities_entry_subtitle", "Groups gathered under one community")
    /**
     * role_admin also falls back to "Admin", and community_owner mirrors role_owner the same way.
     * The community labels can be translated apart from the role labels.
     */
    val community_admin: String get() = tr("community_admin", "Admin")
    val community_create_subgroup: String get() = tr("community_create_subgroup", "Create subgroup")
    val community_owner: String get() = tr("community_owner", "Owner")
    val community_request_join: String get() = tr("community_request_join", "Request to join")
    val create_group: String get() = tr("create_group", "Create group")
    val device_link_host_code: String get() = tr("device_link_host_code", "Code shown on your other device")
    val device_link_link: String get() = tr("device_link_link", "Link device")
    val device_link_request: String get() = tr("device_link_request", "Request link")
    val disable_code_reenable: String get() = tr("disable_code_reenable", "Backup is off. Turn it on again to get a new code.")
    val disappearing_messages: String get() = tr("disappearing_messages", "Disappearing messages")
    val discoverability: String get() = tr("discoverability", "Discoverability")
    val encrypted_group: String get() = tr("encrypted_group", "End-to-end encrypted group")
    val file_sent: String get() = tr("file_sent", "File sent")
    val group_name: String get() = tr("group_name", "Group name")
    val low_data_calls_info: String get() = tr("low_data_calls_info", "Use less data during calls.")
    val media_unavailable: String get() = tr("media_unavailable", "Media isn't available")
    val members_adds_pending: String get() = tr("members_adds_pending", "Adding members isn't available yet")
    val members_only_group_body: String get() = tr("members_only_group_body", "Only members can see this group")
    val message_instead: String get() = tr("message_instead", "Message instead")
    val mobile_confirm_continue: String get() = tr("mobile_confirm_continue", "Continue")
    val mobile_confirm_edit: String get() = tr("mobile_confirm_edit", "Edit number")
    val mobile_confirm_number_label: String get() = tr("mobile_confirm_number_label", "Mobile number")
    val mobile_confirm_yes_continue: String get() = tr("mobile_confirm_yes_continue", "Yes, continue")
    val no_chats_match_search: String get() = tr("no_chats_match_search", "No chats match your search")
    val not_use_in_emergency: String get() = tr("not_use_in_emergency", "DaldaTo can't be used to call emergency services.")
    val open_chat: String get() = tr("open_chat", "Open chat")
    val privacy_short: String get() = tr("privacy_short", "Privacy")
    val report_pending: String get() = tr("report_pending", "Reporting isn't available yet")
    val restore_backup_code_hint: String get() = tr("restore_backup_code_hint", "Backup code")
    val revoke: String get() = tr("revoke", "Revoke")
    val saatva_assistant: String get() = tr("saatva_assistant", "Assistant")
    val settings_show_vaya: String get() = tr("settings_show_vaya", "Show Vaya")
    val settings_show_vaya_description: String get() = tr("settings_show_vaya_description", "Show the assistant in your chats list.")
    val sound_pending: String get() = tr("sound_pending", "Sound settings aren't available yet")
    /**
     * recording_stopping has the same English and the same ellipsis character. The keys differ, so
     * a table may word them differently.
     */
    val stopping: String get() = tr("stopping", "Stopping…")
    /**
     * terms_short and terms_and_conditions are separate keys. The compact label and the full title
     * can each be translated on their own, and each falls back separately.
     */
    val terms_short: String get() = tr("terms_short", "Terms")
    /** {count} people: the participant count of a call. */
    fun participantCount(count: Int): String = tr("participant_count", "{count} participants").replace("{count}", count.toString())
}
