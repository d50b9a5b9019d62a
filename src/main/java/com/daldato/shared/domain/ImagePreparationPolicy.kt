/*
 * Validated image preparation limits; construction throws IllegalArgumentException when any bound
 * is out of range.
 */
package com.daldato.shared.domain

data class ImagePreparationPolicy(
    val maxDimension: Int,
    val maxPixels: Long,
    val format: PreparedImageFormat,
    val jpegQuality: Int,
) {
    init {
        require(maxDimension in 64..4096 && maxPixels in 1..16_777_216 && jpegQuality in 1..100)
    }
}
