/*
 * Enumerates language codes as serializable constants; most have an _ENG counterpart, and UNK sits
 * apart at the end.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes each constant by its name, so renaming or removing one breaks
 * reading of already serialized values.
 */
@Serializable
enum class LanguageCode {
    HIN,
    ENG,
    HIN_ENG,

    // Indic languages
    TAM, TAM_ENG,
    TEL, TEL_ENG,
    BEN, BEN_ENG,
    MAR, MAR_ENG,
    PAN, PAN_ENG,
    GUJ, GUJ_ENG,
    KAN, KAN_ENG,
    MAL, MAL_ENG,
    ODI, ODI_ENG,
    ASM, ASM_ENG,
    URD, URD_ENG,
    NEP, NEP_ENG,
    SAN, SAN_ENG,
    KAS, KAS_ENG,
    SIN, SIN_ENG,
    MAI, MAI_ENG,
    BDO, BDO_ENG,
    SAT, SAT_ENG,
    DOG, DOG_ENG,
    KOK, KOK_ENG,
    MNI, MNI_ENG,

    // Unknown
    UNK,
}
