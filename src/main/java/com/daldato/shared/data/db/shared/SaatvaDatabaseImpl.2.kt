package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Extension on the class object, so callers reach the generated schema through
 * SaatvaDatabase::class without naming the implementation.
 */
internal val KClass<SaatvaDatabase>.schema: SqlDriver.Schema
    get() = SaatvaDatabaseImpl.Schema

internal fun KClass<SaatvaDatabase>.newInstance(driver: SqlDriver): SaatvaDatabase =
    SaatvaDatabaseImpl(driver)
