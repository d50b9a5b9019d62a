package com.daldato.shared.domain

/** The format a platform encoder is asked to produce. */
public enum class PreparedImageFormat {
    /**
     * Adding an entry means every platform encoder must handle it.
     */
    PNG,
    JPEG,
}
