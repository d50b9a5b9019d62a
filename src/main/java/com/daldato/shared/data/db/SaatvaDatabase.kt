/*
 * Declares the database entry point: a Transacter exposing one queries object, with companion
 * helpers for construction and schema.
 */
package com.daldato.shared.data.db

import com.daldato.shared.data.db.shared.getSchema
import com.daldato.shared.data.db.shared.newInstance
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

public interface SaatvaDatabase : Transacter {
  public val saatvaDatabaseQueries: SaatvaDatabaseQueries

  public companion object {
    /**
     * Enables SaatvaDatabase(driver) call syntax by handing the driver to newInstance.
     */
    public operator fun invoke(driver: SqlDriver): SaatvaDatabase {
      return SaatvaDatabase::class.newInstance(driver)
    }

    /**
     * Being a getter, this calls getSchema on each access and caches nothing.
     */
    public val Schema: SqlDriver.Schema
      get() = SaatvaDatabase::class.getSchema()
  }
}
