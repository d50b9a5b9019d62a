/*
 * Configures a kotlinx.serialization Json builder so that decoding skips keys the target class
 * lacks instead of failing.
 */
package com.daldato.shared.data

import kotlin.jvm.internal.Lambda

import kotlinx.serialization.json.JsonBuilder

internal object RepositoriesJsonBuilder : Function1<JsonBuilder, Unit>, Lambda<Unit>(1) {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
