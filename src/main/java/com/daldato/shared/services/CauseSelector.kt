/*
 * Maps a throwable to its cause, or null when none is set.
 */
package com.daldato.shared.services

internal object CauseSelector : Function1<Throwable, Throwable?> {

    override fun invoke(failure: Throwable): Throwable? {
        return failure.cause
    }
}
