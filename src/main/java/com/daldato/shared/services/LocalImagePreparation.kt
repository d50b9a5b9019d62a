/*
 * Declares a suspending contract that turns a file into a PreparedImage under a given policy, with
 * success or failure wrapped in a Result.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.PreparedImage
import java.io.File
import kotlin.Result

interface LocalImagePreparation {
    suspend fun prepare(
        file: File,
        policy: ImagePreparationPolicy,
    ): Result<PreparedImage>
}
