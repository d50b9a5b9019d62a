/*
 * Serves a fixed, in-memory pair of legal documents, terms of use and a privacy policy, through
 * the ReadableLegalDocumentSource interface. current() returns a catalog of the two metadata
 * records, and read() pairs one of those same records with its full text. Both suspend functions
 * return Result.success at once and do no I/O, so callers never see a failure from this source.
 * Metadata and text are kept apart, so the version label and effective date printed inside each
 * text have to be edited together with the matching record.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.ReadableLegalDocumentSource
import kotlinx.datetime.LocalDate

/**
 * Because this is a singleton object, every caller shares the same immutable records and strings,
 * and nothing here changes after initialization.
 */
object AlphaLegalDocuments : ReadableLegalDocumentSource {
    /**
     * Effective date for the terms record. The header of TERMS_TEXT states the same date in words,
     * but that text is not derived from this value, so changing one without the other leaves them
     * out of step.
     */
    private val effective = LocalDate(2026, 11, 1)
    /**
     * Kept as a separate value because the privacy record's date differs from the terms date. Like
     * the terms date, the header of PRIVACY_TEXT repeats it by hand.
     */
    private val privacyEffective = LocalDate(2026, 11, 2)
    /**
     * Terms metadata, built with positional arguments whose meaning is defined by LegalDocument.
     * The version label here must match the "Version:" line inside TERMS_TEXT, and nothing in the
     * code checks the two against each other.
     */
    private val terms = LegalDocument(LegalDocumentId.TERMS, "alpha-terms-v2", 2, effective, "https://legal.example/terms", "en", true)
    /**
     * Privacy metadata, shaped the same way as the terms record but differing in its version
     * label, its numeric field, its date and its trailing boolean. Its version label has to track
     * the "Version:" line in PRIVACY_TEXT.
     */
    private val privacy = LegalDocument(LegalDocumentId.PRIVACY, "alpha-privacy-v2.1", 3, privacyEffective, "https://legal.example/privacy", "en", false)

    /**
     * The full terms text is built only from concatenated string literals, which keeps it a
     * compile-time constant that a const val can hold. Splicing in any non-literal piece, such as
     * a value formatted from effective, would stop it compiling as const. The first five lines
     * form a header block, and a double newline separates the header and each paragraph.
     */
    private const val TERMS_TEXT =
        "DaldaTo Alpha Terms of Use\n" +
            "Version: alpha-terms-v2\n" +
            "Effective date: 1 November 2026\n" +
            "Operator: Example Operator Company, India\n" +
            "Contact: contact@legal.example\n\n" +
            "DaldaTo is an Alpha application operated by Example Operator Company. " +
            "By choosing YES, CONFIRM, you accept these Terms of Use and acknowledge the separately displayed Alpha Privacy Policy. " +
            "You confirm that the email address and mobile number shown to you are yours to use and that the information you supply is accurate.\n\n" +
            "How you sign in. On Android you sign in with Google; your email is verified by Google. " +
            "On Windows you sign in with a one-time code sent to your email; entering the code verifies that email. " +
            "Confirming a mobile number is your statement, not proof that you own it: the app records it as USER_CONFIRMED, not as verified. " +
            "DaldaTo does not send SMS verification codes in this version. " +
            "One mobile number can belong to only one DaldaTo account.\n\n" +
            "Finding people. If you turn on \"Let people find me\", other signed-in DaldaTo users who enter your mobile number or email " +
            "can find your account and contact you. You can turn this off at any time in Settings. " +
            "Because mobile numbers are confirmed by their holder rather than verified, someone could confirm a number that is not theirs; " +
            "report this to us if it happens to your number.\n\n" +
            "Features. DaldaTo provides messaging, file sharing, groups, communities, and audio and video calls between DaldaTo users, and " +
            "optional encrypted backup. Calls placed through your phone's mobile network (Android only) are handled by your phone and carrier, " +
            "not by DaldaTo, and are not DaldaTo calls. " +
            "If you turn on encrypted backup, you are responsible for keeping your recovery code: without it the backup cannot be restored, and " +
            "we cannot recover it for you.\n\n" +
            "Alpha software can contain errors, interruptions, incomplete functionality, or changes. Availability and operation are not guaranteed. " +
            "Use DaldaTo only for lawful purposes and in ways that respect other people.\n\n" +
            "Do not use DaldaTo to harass, threaten, impersonate, defraud, deceive, exploit, or harm anyone. " +
            "Do not send spam, malware, or illegal, abusive, or infringing content. " +
            "Do not attempt unauthorized access, bypass security controls, attack infrastructure, or interfere with the service or other users. " +
            "Community owners and admins are responsible for the people they invite and the groups they add. " +
            "You are responsible for protecting access to your account and devices and for reporting suspected misuse promptly.\n\n" +
            "Communication and other features remain subject to the controls and limitations presented in the application. " +
            "We may restrict access where necessary to protect users, investigate misuse, comply with law, or maintain service integrity. " +
            "Material changes to these Terms will require you to review and accept the new version before continuing where the application requires re-consent.\n\n" +
            "Questions about these Terms, the Alpha application, or your account may be sent to contact@legal.example."

    /**
     * The privacy text uses the same header layout and paragraph separation as TERMS_TEXT and has
     * the same literal-only constraint. Figures it states, such as up to 12 recent Vaya messages
     * sent with a request, are prose only and are not enforced by anything in this object.
     */
    private const val PRIVACY_TEXT =
        "DaldaTo Alpha Privacy Policy\n" +
            "Version: alpha-privacy-v2.1\n" +
            "Effective date: 2 November 2026\n" +
            "Operator: Example Operator Company, India\n" +
            "Contact: contact@legal.example\n\n" +
            "This notice describes how the DaldaTo Alpha application handles account and communication data.\n\n" +
            "Account. On Android, DaldaTo uses a Google sign-in token to authenticate you and receives your Google account identifier and " +
            "Google-verified email. On Windows, DaldaTo sends a one-time sign-in code to your email through our email delivery provider " +
            "(SendGrid); the provider receives your email address and the message containing the code. " +
            "The mobile number you enter is stored as USER_CONFIRMED after your explicit confirmation; no SMS or OTP verification of the number occurs in this version. We also process opaque account and device identifiers, " +
            "public device keys, consent versions and timestamps, and the information needed to run the service.\n\n" +
            "Discovery. Your account can be found by mobile number or email only if you turn on \"Let people find me\"; " +
            "this setting is stored on our server and applies to all your devices. A lookup returns only whether an account exists and what is " +
            "needed to start an encrypted conversation. Lookups require sign-in, are rate-limited, and are recorded in security logs with " +
            "pseudonymous device markers to prevent misuse. DaldaTo does not read or upload your device address book; only the number or " +
            "email you type is sent for a lookup.\n\n" +
            "Messages, files and calls. Human-to-human messages and attached files use the application's end-to-end encryption design. " +
            "Files are encrypted on your device; our servers store only the encrypted file, and the key travels inside the end-to-end " +
            "encrypted message. Audio and video calls between DaldaTo users are set up with end-to-end encrypted messages and carry media " +
            "between the devices with encrypted transport (DTLS-SRTP); our servers record which accounts and devices joined a call so it " +
            "can be connected. The service relays encrypted envelopes and processes delivery, routing, security, and operational metadata " +
            "needed to provide communication. End-to-end encryption does not prevent a recipient from viewing, copying, or sharing content they receive.\n\n" +
            "Groups and communities. To run groups and communities, our servers keep membership information: group and community names and " +
            "descriptions, member account identifiers and roles, invitations, join requests, and which groups belong to a community. " +
            "Message content in groups and communities remains end-to-end encrypted.\n\n" +
            "Devices and backup. If you use DaldaTo on more than one device, encrypted history is shared between your own devices. " +
            "Encrypted backup is optional and off until you turn it on. When on, your chats, contacts and call history are encrypted on " +
            "your device with a key derived from your recovery code, and only the encrypted backup is stored on our servers. We never " +
            "receive your recovery code and cannot restore a backup without it.\n\n" +
            "Notifications. Notifications show no message content. While DaldaTo is running, they are created on your device. " +
            "On Android, to tell you about a new message or call while DaldaTo is closed, DaldaTo may use Google's Firebase Cloud " +
            "Messaging to wake the app; the wake-up carries no message content and no information about the sender, conversation or call. " +
            "For this, Google receives an identifier for the DaldaTo installation on your device and the time of each wake-up. " +
            "DaldaTo on Windows does not use a push notification service.\n\n" +
            "Model-assisted features. Features that you explicitly invoke with a model service may send selected content for cloud " +
            "processing; that processing is separate from human-to-human end-to-end encryption. The app must identify such processing " +
            "when it is offered.\n\n" +
            "Vaya. Vaya is an AI companion, not a person. When you send a message to Vaya, DaldaTo's server sends that message, up to " +
            "the 12 most recent messages of your Vaya conversation, and your Vaya settings (such as its name, personality, style and reply " +
            "language) to Google's Gemini API to create the reply. It does not send your conversations with people, your contacts, calls, " +
            "attachments, or your account or device identifiers. DaldaTo uses Google's paid Gemini API service. Google states that for " +
            "this service it does not use prompts or responses to improve its products, and that it keeps them for 55 days to detect and " +
            "prevent misuse, during which authorized Google personnel may review them. Google states that this content may be stored " +
            "transiently or cached in any country where Google or its agents maintain facilities, so Vaya messages may be processed " +
            "outside India.\n\n" +
            "A call transcript is created only after everyone in the call agrees; each device then sends only its own user's voice for " +
            "transcription, and the transcript stays on your devices unless you choose to save it.\n\n" +
            "Service providers and location. DaldaTo uses service providers for functions such as Google authentication and Android " +
            "notification wake-ups, email delivery of sign-in codes (SendGrid), model and speech processing for features you invoke (for " +
            "Vaya, Google's Gemini API, as described above), and the India-based application infrastructure. Account and application data " +
            "handled by DaldaTo's Alpha backend, including encrypted files and backups, is configured in the Mumbai AWS region. Public " +
            "website hosting is separate from private application-data processing. Operational logs and encrypted backups may retain " +
            "information needed for reliability, security, and recovery. Retention and removal depend on the data type, account actions, " +
            "backup cycles, and applicable obligations; this notice does not promise instant erasure from every backup.\n\n" +
            "We do not use private conversation content for ad targeting or sell it. You may contact us about your account, data, " +
            "correction, deletion, or privacy questions at contact@legal.example. We will handle requests in accordance with applicable " +
            "requirements and the application's technical capabilities. If this notice changes materially, the application will identify " +
            "the new version and request renewed acknowledgement where required."

    /**
     * Always succeeds. Each call builds a new list, but the list wraps the same two record
     * instances with terms first, so any consumer that depends on order sees terms before privacy.
     */
    override suspend fun current(): Result<LegalCatalog> = Result.success(LegalCatalog(listOf(terms, privacy)))

    /**
     * Maps the id to its record and text. The when has no else branch, which compiles only because
     * LegalDocumentId is an enum or sealed type with exactly these two cases. Adding an id
     * therefore breaks compilation until a case is added here. For example,
     * read(LegalDocumentId.PRIVACY) yields the privacy record paired with PRIVACY_TEXT.
     */
    override suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent> = Result.success(
        when (id) {
            // Reuses the same terms instance that current() lists, so the metadata returned by
            // read matches the catalog entry exactly. The final false is passed unchanged to
            // LegalDocumentContent, which defines its meaning.
            LegalDocumentId.TERMS -> LegalDocumentContent(terms, TERMS_TEXT, false)
            // Mirrors the terms case with the privacy record and text. Changing the trailing flag
            // for only one document would make the two branches behave differently.
            LegalDocumentId.PRIVACY -> LegalDocumentContent(privacy, PRIVACY_TEXT, false)
        },
    )
}
