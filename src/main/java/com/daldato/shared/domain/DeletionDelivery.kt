/*
 * Serializable states a deletion's delivery can report: queued, delivered, applied or rejected.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class DeletionDelivery { QUEUED, DELIVERED, APPLIED, REJECTED }
