/*
 * Maps a throwable to the simple name of its runtime class.
 */
package com.daldato.shared.services

internal object SimpleNameFormatter : Function1<Throwable, CharSequence> {

    override fun invoke(failure: Throwable): CharSequence {
        return failure.javaClass.simpleName
    }
}
