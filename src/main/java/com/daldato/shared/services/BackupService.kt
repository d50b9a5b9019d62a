/*
 * Builds and restores an encrypted, signed snapshot of the current account's local data. create
 * gathers conversations, paged messages, users, devices, contacts, calls, media, expiry rows and a
 * trimmed copy of private service state, and records the text of each live chat message. It
 * serializes all of that to JSON, encrypts it under a key derived from the caller's 32-byte key,
 * signs the manifest with a one-off Ed25519 key and writes the result to the blob store. restore
 * runs the same steps in reverse and checks each layer. Its database progress row lets an
 * interrupted restore resume only with the same reference.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.field
import com.daldato.shared.data.BackupFileEntry
import com.daldato.shared.data.BackupManifest
import com.daldato.shared.data.EncryptedBackup
import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.readAuthenticatedChatTail
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlinx.datetime.Instant

/**
 * now supplies epoch milliseconds, used both for expiry checks and for the manifest timestamp.
 * prepareSnapshot is called once per create, before any data is read.
 */
class BackupService(
    internal val database: SaatvaDatabase,
    internal val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    internal val crypto: LibSignalMessagingProvider,
    private val trust: DeviceTrustService,
    private val blobs: EncryptedBackupBlobStore,
    private val now: () -> Long,
    private val prepareSnapshot: () -> Unit = {}
) {
    // Returns the blob-store reference of the written backup, which is also recorded in service
    // state. Any failed require, decrypt or repository call fails the whole Result.
    suspend fun create(userKey: ByteArray): Result<String> = result {
        // Runs before any work, so a device that is not active writes nothing; the returned user
        // id becomes the backup's account, which restore later compares against.
        val owner = trust.requireActive(crypto.deviceId).userId
        require(userKey.size == 32)
        // Called before the reads so that whatever it prepares is included in the snapshot.
        prepareSnapshot()
        val conversations = repositories.getAll().getOrThrow()
        val messages = conversations.flatMap { convo ->
            val all = mutableListOf<Message>()
            var offset = 0
            // Page through the conversation until a short page is returned.
            while (true) {
                // Pages of 100 are read until a short page arrives. With 250 messages the pages
                // hold 100, 100 and 50, and the third ends the loop. With exactly 200, a third,
                // empty page ends it.
                val batch = repositories.getByConversation(
                    convo.conversationId,
                    100,
                    offset
                ).getOrThrow()
                all.addAll(batch)
                if (batch.size < 100) {
                    break
                }
                offset += 100
                // Caps each conversation at 10,099 messages. If the page at offset 10,000 is full,
                // offset becomes 10,100 and create fails.
                require(offset <= 10_000)
            }
            // Cached plaintext is stripped from every stored message; restore rejects any message
            // whose cache is not null.
            all.map { it.copy(plaintextCache = null) }
        }
        val users =
            database
                .saatvaDatabaseQueries
                .backupUsers()
                .executeAsList()
                .map { user ->
                    BackupUser(
                        user.user_id,
                        user.phone_number_hash,
                        user.display_name
                    )
                }
        // The text history leaves out deleted messages, messages whose expiry is at or before now,
        // and envelopes not on the CHAT channel. The result is keyed by message id.
        val history = messages.filter { it.deletedAt == null }.mapNotNull { message ->
            val expiry =
                database
                    .saatvaDatabaseQueries
                    .selectMessageExpiry(message.messageId.value)
                    .executeAsOneOrNull()
            if (expiry != null && expiry.expires_at <= now()) {
                return@mapNotNull null
            }
            val envelope = EncryptedEnvelope.decode(message.envelope)
            if (envelope.channel != EnvelopeChannel.CHAT) {
                return@mapNotNull null
            }
            // Text already recorded in service state is reused, but only if its envelope hash
            // matches this envelope; a mismatch fails create rather than skipping the message.
            state.transaction(RestoredMessageLookup(message))?.let {
                require(it.envelopeHash.contentEquals(ContentProtection.hash(message.envelope)))
                message.messageId.value to RestoredMessageText(
                    message.conversationId,
                    message.senderDeviceId,
                    ContentProtection.hash(message.envelope),
                    it.text,
                    it.quiet
                )
            } ?: run {
                // Own messages are reopened through the sent-message path keyed by recipient.
                // Received ones must be addressed to this device, otherwise create fails.
                val opened = if (envelope.sender == crypto.deviceId) {
                    crypto.readSentOnce(
                        envelope.recipient,
                        envelope.id,
                        envelope.ciphertext
                    )
                } else {
                    require(envelope.recipient == crypto.deviceId)
                    crypto.openOnce(
                        envelope.sender,
                        envelope.id,
                        envelope.ciphertext
                    )
                }
                val payload = try {
                    // The decrypted header must repeat the envelope id, sender, recipient and
                    // conversation id, in that order, before the body is trusted as this message's
                    // text.
                    DataInputStream(ByteArrayInputStream(opened)).let {
                        require(
                            it.readUTF() == envelope.id &&
                                it.readUTF() == envelope.sender.value &&
                                it.readUTF() == envelope.recipient.value &&
                                it.readUTF() == message.conversationId.value
                        )
                        val body = it.field(60_000)
                        try {
                            // The authenticated tail after the body supplies the quiet flag stored
                            // alongside the text.
                            val (_, quiet) = readAuthenticatedChatTail(it)
                            message.messageId.value to RestoredMessageText(
                                message.conversationId,
                                message.senderDeviceId,
                                ContentProtection.hash(message.envelope),
                                body.decodeToString(),
                                quiet
                            )
                        } finally {
                            // The body is zeroed after decodeToString has copied it into a String.
                            body.fill(0)
                        }
                    }
                } finally {
                    // Zeroes the decrypted bytes whether parsing succeeds or throws.
                    opened.fill(0)
                }
                payload
            }
        }.toMap()
        // Starts from the whole current service state, empties the listed collections and the
        // first three positional fields, and replaces the restored messages with the history
        // gathered above.
        val privateState = state.transaction { it }
            .copy(
                LinkedHashSet(),
                LinkedHashMap(),
                LinkedHashMap(),
                restoredMessages = LinkedHashMap(history),
                modelWorkspace = ModelWorkspaceSnapshot(),
                pendingSync = LinkedHashMap(),
                acknowledged = LinkedHashMap(),
                syncAcknowledgements = LinkedHashMap(),
                outgoingSignals = LinkedHashMap(),
                processedSignals = LinkedHashSet(),
                calls = LinkedHashMap(),
                deletionOutbox = LinkedHashMap()
            )
        val expiry = database
            .saatvaDatabaseQueries
            .backupExpiry()
            .executeAsList()
            .map {
                BackupExpiry(
                    it.message_id,
                    it.peer_device_id,
                    it.expires_at,
                    it.expired_at
                )
            }
        // Ephemeral key: only its public half travels inside the encrypted snapshot.
        val signer = KeyPairGenerator
            .getInstance("Ed25519")
            .generateKeyPair()
        val devices = repositories.getAllDevices().getOrThrow()
        val contacts = repositories.getAllContacts().getOrThrow()
        val calls = repositories.getAllCalls().getOrThrow()
        // Media is collected per conversation through the single-argument repository lookup.
        val media = conversations.flatMap {
            repositories.getByConversation(it.conversationId).getOrThrow()
        }
        val data = BackupData(
            account = owner,
            users = users,
            devices = devices,
            conversations = conversations,
            messages = messages,
            contacts = contacts,
            calls = calls,
            media = media,
            privateState = privateState,
            expiry = expiry,
            signingPublicKey = signer.public.encoded
        )
        val jsonBytes = serviceJson.encodeToString(
            BackupData.serializer(),
            data
        ).encodeToByteArray()
        // Limits the snapshot to 4 MiB (4,194,304 bytes); restore's payload bound is this limit
        // plus the 12-byte nonce.
        require(
            jsonBytes.size <= 4 * 1_024 * 1_024
        )
        // A fresh 32-byte salt and 12-byte nonce are drawn per backup; restore checks the salt
        // length and takes the nonce from the first 12 payload bytes.
        val salt = ContentProtection.random(32)
        val nonce = ContentProtection.random(12)
        val derivedKey = ContentProtection.derive(userKey, salt, "saatva-backup-v2")
        // encryptedKey and signature start empty; restore requires encryptedKey to be empty.
        val manifest = BackupManifest(
            version = 2,
            createdAt =
            Instant.fromEpochMilliseconds(
                now()
            ),
            deviceId =
            crypto.deviceId,
            appVersion =
            "phase1-services-v2",
            schemaVersion =
            SaatvaDatabase.Schema.version,
            salt = salt,
            fileIndex = listOf(
                BackupFileEntry(
                    "snapshot.json",
                    jsonBytes.size.toLong(),
                    ContentProtection.hash(jsonBytes)
                )
            ),
            encryptedKey =
            ByteArray(0),
            signature = ByteArray(0)
        )
        // These are the bytes that are signed: the manifest with an empty signature. restore
        // rebuilds the same bytes by re-encoding with an empty signature, so both sides must
        // encode the manifest identically.
        val manifestBytes =
            serviceJson
                .encodeToString(
                    BackupManifest.serializer(),
                    manifest
                ).encodeToByteArray()
        val signature =
            Signature.getInstance(
                "Ed25519"
            ).apply {
                initSign(signer.private)
                update(manifestBytes)
            }.sign()
        // The signed manifest becomes the associated data for encryption, so altering any manifest
        // field afterwards breaks decryption.
        val manifestWithSignature = manifest.copy(signature = signature)
        try {
            // sealed is the ciphertext with a 16-byte tag appended. For a 1,000-byte snapshot it
            // is 1,016 bytes, giving a payload of 12 + 1,000 = 1,012 bytes and a 16-byte mac.
            val sealed =
                ContentProtection.encrypt(
                    derivedKey,
                    nonce,
                    serviceJson
                        .encodeToString(
                            BackupManifest.serializer(),
                            manifestWithSignature
                        ).encodeToByteArray(),
                    jsonBytes
                )
            // Payload is the nonce followed by the ciphertext; the 16-byte tag is stored separately.
            val backup = EncryptedBackup(
                manifestWithSignature,
                nonce +
                    sealed.copyOfRange(
                        0,
                        sealed.size -
                            16
                    ),
                sealed.copyOfRange(
                    sealed.size -
                        16,
                    sealed.size
                )
            )
            // The reference is added to service state only after the blob write returns.
            blobs.write(backup).also { reference -> state.transaction(BackupReferenceAdder(reference)) }
        } finally {
            // Runs on success and on failure: it zeroes the snapshot bytes and the derived key,
            // and tries to destroy the signing key. Errors from destroy are ignored so they cannot
            // replace the main result.
            jsonBytes.fill(0)
            derivedKey.fill(0)
            try {
                signer.private.destroy()
            } catch (e: Exception) {
            }
        }
    }

    // Fails unless the device is active, the manifest matches this exact version, schema and app
    // string, decryption and hashes check out, and the snapshot belongs to the current user.
    suspend fun restore(reference: String, userKey: ByteArray): Result<Unit> = result {
        val owner = trust.requireActive(crypto.deviceId).userId
        val backup = blobs.read(reference)
        val manifest = backup.manifest
        require(
            manifest.version == 2 &&
                manifest.schemaVersion ==
                SaatvaDatabase.Schema.version &&
                manifest.appVersion ==
                "phase1-services-v2"
        ) {
            "Unsupported legacy backup/schema"
        }
        require(
            manifest.fileIndex.size == 1 &&
                manifest.fileIndex.single().path ==
                "snapshot.json" &&
                manifest.encryptedKey.isEmpty() &&
                manifest.salt.size == 32
        )
        // Requires at least the 12-byte nonce plus one ciphertext byte, and at most 4 MiB plus 12.
        // The mac must be exactly 16 bytes.
        require(
            backup.payload.size in 13 until
                4 * 1_024 * 1_024 + 13 &&
                backup.mac.size ==
                16
        )
        val derivedKey =
            ContentProtection.derive(
                userKey,
                manifest.salt,
                "saatva-backup-v2"
            )
        val plaintext =
            try {
                // The associated data is the manifest as stored, including its signature, which
                // matches what create encrypted against.
                val aad =
                    serviceJson
                        .encodeToString(
                            BackupManifest.serializer(),
                            manifest
                        ).encodeToByteArray()
                // Splits the payload back into the nonce and the ciphertext, then reattaches the
                // separately stored tag.
                ContentProtection.decrypt(
                    derivedKey,
                    backup.payload.copyOfRange(
                        0,
                        12
                    ),
                    aad,
                    backup.payload.copyOfRange(
                        12,
                        backup.payload.size
                    ) +
                        backup.mac
                )
            } finally {
                derivedKey.fill(0)
            }
        val data = try {
            val entry = manifest.fileIndex.single()
            // The decrypted size and SHA-256 must match the manifest's single file entry. The
            // digest comparison uses MessageDigest.isEqual.
            require(
                entry.size ==
                    plaintext.size.toLong() &&
                    MessageDigest.isEqual(
                        entry.sha256,
                        ContentProtection.hash(plaintext)
                    )
            )
            try {
                serviceJson
                    .decodeFromString(
                        BackupData.serializer(),
                        plaintext.decodeToString()
                    )
            } catch (e: Exception) {
                // Any decoding error is reported as the same generic message.
                throw IllegalArgumentException("Invalid service payload")
            }
        } finally {
            plaintext.fill(0)
        }
        // The snapshot's account must equal the current user, so a backup restores only into the
        // account that made it.
        require(
            data.format ==
                2 &&
                data.account ==
                owner
        )
        require(
            data.messages.all {
                it.plaintextCache ==
                    null
            }
        )
        // Self messages are capped at 10,000. Each key must equal its entry's id, and each entry
        // must belong to the owner and hold non-blank text of at most 4,000 characters.
        require(
            data.privateState.selfMessages.size <=
                10_000
        )
        require(
            data.privateState.selfMessages.isEmpty() ||
                data.privateState.selfMessages.all { (id, p) ->
                    id ==
                        p.id &&
                        p.account ==
                        owner &&
                        p.text.isNotBlank() &&
                        p.text.length <=
                        4_000
                }
        )
        // Caps the encoded public key at 128 bytes and requires the 64-byte Ed25519 signature
        // length.
        require(
            data.signingPublicKey.size <=
                128 &&
                manifest.signature.size ==
                64
        )
        // The verification key is read from the decrypted snapshot, which is where create placed
        // the public half of its one-off signer.
        val key =
            KeyFactory
                .getInstance(
                    "Ed25519"
                ).generatePublic(
                    X509EncodedKeySpec(
                        data.signingPublicKey
                    )
                )
        // Verifies against the manifest with its signature cleared, matching the bytes create
        // signed.
        val manifestWithoutSignature =
            manifest.copy(
                signature = ByteArray(0)
            )
        val accepted =
            Signature.getInstance(
                "Ed25519"
            ).apply {
                initVerify(key)
                update(
                    serviceJson
                        .encodeToString(
                            BackupManifest.serializer(),
                            manifestWithoutSignature
                        ).encodeToByteArray()
                )
            }.verify(manifest.signature)
        require(accepted)
        // Every recorded deletion must belong to the owner before any data is written.
        require(
            data.privateState.deletions
                .values
                .all {
                    it.account ==
                        owner
                }
        )
        val existingRestore =
            database
                .saatvaDatabaseQueries
                .restoreProgress()
                .executeAsOneOrNull()
        // A fresh restore needs no conversations, contacts or calls, and records its reference
        // before writing. A pending restore may only be continued with that same reference.
        if (existingRestore == null) {
            require(
                repositories.getAll().getOrThrow().isEmpty() &&
                    repositories.getAllContacts().getOrThrow().isEmpty() &&
                    repositories.getAllCalls().getOrThrow().isEmpty()
            ) {
                "Restore requires an empty data target"
            }
            database.saatvaDatabaseQueries.startRestore(reference)
        } else {
            require(
                existingRestore.reference ==
                    reference
            ) {
                "Resume the pending restore first"
            }
        }
        // The SQL step runs inside one database transaction. It is skipped only when an earlier
        // run already marked the SQL part complete.
        if (existingRestore == null ||
            existingRestore.sql_complete != 1L
        ) {
            database.transaction(body = RestoreTransaction(this, data, owner))
        }
        // Service state is applied after the SQL data. Each deletion listed in state is then
        // projected against the database.
        state.transaction(BackupRestoreStateApplier(data))
        state.transaction(DeletionsListReader).forEach {
            projectDeletion(
                database,
                state,
                crypto,
                it
            )
        }
        // Progress is cleared last, so any failure above leaves the pending row in place for a
        // resume.
        database.saatvaDatabaseQueries.finishRestore()
    }
}
