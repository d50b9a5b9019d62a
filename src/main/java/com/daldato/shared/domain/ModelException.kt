package com.daldato.shared.domain

/** A model failure that carries only its classification. */
class ModelException(val reason: ModelFailure) : Exception(reason.name)
