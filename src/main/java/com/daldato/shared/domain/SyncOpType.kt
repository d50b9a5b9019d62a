package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Kind of mutation a sync operation carries. */
@Serializable
enum class SyncOpType {
    /**
     * Constant names are the serialized form; renaming breaks stored or exchanged operations.
     */
    INSERT,
    DELETE,
    EDIT,
    READ_RECEIPT,
    PIN,
    ARCHIVE,
    DRAFT,
}
