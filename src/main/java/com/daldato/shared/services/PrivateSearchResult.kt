/*
 * Holds one private search hit: its id, kind, source, excerpt and integer score.
 */
package com.daldato.shared.services

data class PrivateSearchResult(
    val id: String, val kind: SearchKind, val source: String, val excerpt: String, val score: Int
)
