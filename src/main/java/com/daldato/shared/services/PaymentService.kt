package com.daldato.shared.services

import java.math.BigDecimal
import java.net.URI
import java.net.URLDecoder
import java.util.UUID

class PaymentService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val provider: Phase1PaymentProvider?,
    private val now: () -> Long,
) {
    suspend fun initiate(
        request: PaymentRequest,
        confirmed: Boolean,
        deviceConfirmed: Boolean,
        id: String = UUID.randomUUID().toString(),
    ): Result<PaymentRecord> = result {
        require(confirmed && deviceConfirmed)
        val device = trust.localDevice
        trust.requireActive(device)
        // The id must already be in canonical lowercase UUID form, since an uppercase id does not
        // round-trip through UUID.fromString and toString.
        require(
            UUID.fromString(id).toString() == id && request.amountPaise > 0 &&
                Regex("[A-Za-z0-9._-]{2,100}@[A-Za-z0-9.-]{2,60}").matches(request.payeeVpa)
        )
        require(request.note == null || (request.note.length <= 50 && request.note.none { it.isISOControl() }))
        val p = checkNotNull(provider) { "Payment provider not provisioned" }
        val existing = state.transaction { it.payments[id] }
        // A repeated id with the same request and provider returns the saved record without
        // calling the provider again, while any mismatch fails.
        if (existing != null) {
            require(existing.request == request && existing.provider == p.id)
            existing
        } else {
            val intent = p.create(request, id)
            require(intent.providerReference.length in 1..128 && intent.expiresAt > now())
            val uri = URI(intent.handoffUri)
            require(uri.scheme == "upi" && uri.host == "pay" && uri.fragment == null && uri.userInfo == null)
            // Each query field name must be one of the six allowed names and appear only once, so
            // a link carrying "am" twice is rejected.
            val fields = uri.rawQuery.orEmpty().split('&').map { it.substringBefore('=') }
            require(fields.isNotEmpty() && fields.distinct().size == fields.size &&
                fields.all { it in setOf("pa", "pn", "tr", "tn", "am", "cu") })
            val params = uri.rawQuery.split('&').associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            require(params["pa"]?.equals(request.payeeVpa, true) == true && params["cu"] == "INR")
            val amount = checkNotNull(params["am"])
            // compareTo ignores scale, so 12345 paise becomes 123.45 and matches both "123.45" and
            // "123.450".
            require(BigDecimal(amount).compareTo(BigDecimal.valueOf(request.amountPaise, 2)) == 0)
            PaymentRecord(id, p.id, request, intent).also {
                state.transaction { t -> t.payments[id] = it }
            }
        }
    }

    suspend fun reconcile(id: String): Result<PaymentRecord> = result {
        val device = trust.localDevice
        trust.requireActive(device)
        val p = checkNotNull(provider)
        val current = checkNotNull(state.transaction { it.payments[id] })
        require(current.provider == p.id)
        val verified = p.reconcile(current.intent.providerReference)
        require(verified.transactionReference == null || verified.transactionReference.length in 1..128)
        // Once a record has left PENDING, a later reconcile must report that same state.
        require(current.state == PaymentState.PENDING || current.state == verified.state)
        // A SUCCESS result needs a non-blank transaction reference.
        require(verified.state != PaymentState.SUCCESS || !verified.transactionReference.isNullOrBlank())
        current.copy(state = verified.state, transactionReference = verified.transactionReference)
            .also { state.transaction { t -> t.payments[id] = it } }
    }
}
