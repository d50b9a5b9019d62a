/*
 * Stand-in for billing: the paid model access (ModelEntitlementAuthority) and the UPI payment
 * provider (Phase1PaymentProvider). It answers unpaid: every account is FREE and every payment
 * stays PENDING. Only a test's own call to markPaid may record a payment; the program never calls
 * it. The development backend and tests choose it.
 */
package com.daldato.stubs.features

import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.ModelEntitlementAuthority
import com.daldato.shared.services.PaymentIntent
import com.daldato.shared.services.PaymentRequest
import com.daldato.shared.services.PaymentState
import com.daldato.shared.services.Phase1PaymentProvider
import com.daldato.shared.services.ReconciledPayment
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DevelopmentBilling(private val now: () -> Long = System::currentTimeMillis) : ModelEntitlementAuthority, Phase1PaymentProvider {
    override val id = "development-billing"
    private val paidAccess = ConcurrentHashMap<String, Pair<ModelEntitlement, Long>>()
    private val settled = ConcurrentHashMap<String, String>()

    /** Records a payment; for tests only. */
    fun markPaid(account: UserId, entitlement: ModelEntitlement, until: Long) {
        paidAccess[account.value] = entitlement to until
    }

    /** Records a settled payment intent; for tests only. */
    fun markPaid(providerReference: String) {
        settled[providerReference] = UUID.randomUUID().toString()
    }

    override fun current(account: UserId, now: Long): Pair<ModelEntitlement, Long> =
        paidAccess[account.value]?.takeIf { it.second > now } ?: (ModelEntitlement.FREE to now)

    override suspend fun create(request: PaymentRequest, id: String): PaymentIntent {
        val reference = UUID.nameUUIDFromBytes("$id:${request.payeeVpa}:${request.amountPaise}".encodeToByteArray()).toString()
        val query = listOf(
            "pa" to request.payeeVpa, "tr" to reference, "am" to BigDecimal.valueOf(request.amountPaise, 2).toPlainString(), "cu" to "INR",
        ) + listOfNotNull(request.note?.let { "tn" to it })
        return PaymentIntent(reference, "upi://pay?" + query.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }, now() + 900_000)
    }

    override suspend fun reconcile(providerReference: String): ReconciledPayment =
        settled[providerReference]?.let { ReconciledPayment(PaymentState.SUCCESS, it) } ?: ReconciledPayment(PaymentState.PENDING, null)
}
