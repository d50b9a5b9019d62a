/*
 * Lets an authenticated user store an encrypted blob for one other user, and lets a reader fetch
 * it back. upload validates the id, recipient and size, authenticates the token and confirms that
 * the recipient has devices. It then stores the blob with sender and recipient as its readers.
 * download authenticates the token and asks the store for the blob as that user. Both return a
 * Result: communications errors pass through, invalid input becomes INVALID_INPUT and any other
 * failure becomes STORAGE_FAILURE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.UserId

import java.util.UUID
import java.util.concurrent.CancellationException

class DirectBlobAuthority(
    private val identity: IdentityAuthority,
    private val store: DirectBlobStore
) {
    suspend fun upload(
        token: String,
        id: String,
        recipient: UserId,
        ciphertext: ByteArray
    ): Result<Unit> = try {
        requireBlobId(id)
        requireAccount(recipient)
        // Accepts ciphertext from 17 up to 4_194_320 bytes inclusive; any other size ends as
        // INVALID_INPUT.
        require(ciphertext.size in 17..4_194_320)
        val sender = identity.authenticate(token).getOrThrow()
        require(recipient != sender.userId)
        // A recipient with no devices is refused; check throws IllegalStateException, which ends
        // as STORAGE_FAILURE rather than INVALID_INPUT.
        check(identity.recipientDevices(token, recipient).getOrThrow().isNotEmpty())
        store.put(
            id,
            sender.userId,
            setOf(sender.userId, recipient),
            ciphertext
        )
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun download(
        token: String,
        id: String
    ): Result<ByteArray> = try {
        requireBlobId(id)
        Result.success(
            store.get(
                id,
                identity.authenticate(token).getOrThrow().userId
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}

/**
 * Only canonical lowercase UUID text passes: fromString throws on malformed input, and uppercase
 * input fails the round-trip comparison.
 */
fun requireBlobId(id: String) =
    require(UUID.fromString(id).toString() == id) { "Invalid attachment id" }

fun requireAccount(user: UserId) =
    require(user.value.length in 1..128 &&
            user.value.all {
                // isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
                it.isLetterOrDigit() || it == '-' || it == '_'
            })
