package com.daldato.shared.domain

/** Opaque in-memory identity for one development legal session, compared by reference. */
public class DevelopmentLegalSessionReference
