/*
 * Holds OTP delivery settings (senders, code lifetime, resend delay, attempt limit), rejects
 * out-of-range values when constructed and can be built from environment variables.
 */
package com.daldato.shared.services

class OtpDeliveryConfiguration(
    val smsSender: String?,
    val emailSender: String?,
    val ttlSeconds: Int = 120,
    val resendSeconds: Int = 30,
    val maxAttempts: Int = 5,
) {
    init {
        // SMS sender is either an E.164 phone number or an alphanumeric sender id.
        require(smsSender == null || Regex("\\+[1-9][0-9]{6,14}|[A-Za-z][A-Za-z0-9]{2,10}").matches(smsSender))
        require(emailSender == null || Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(emailSender))
        require(ttlSeconds in 60..300)
        // The resend delay must be below the lifetime, so a ttl of 60 allows a resend delay from
        // 10 to 59.
        require(resendSeconds in 10..120 && resendSeconds < ttlSeconds)
        require(maxAttempts in 1..5)
    }

    /**
     * Keeps sender values out of string output.
     */
    override fun toString(): String = "OtpDeliveryConfiguration(redacted)"

    companion object {
        /**
         * Blank sender variables become null, while a non-numeric number variable makes toInt
         * throw NumberFormatException before any range check runs.
         */
        fun fromEnvironment(values: Map<String, String> = System.getenv()): OtpDeliveryConfiguration =
            OtpDeliveryConfiguration(
                smsSender = values["SAATVA_OTP_SENDER_NUMBER"]?.takeIf(String::isNotBlank),
                emailSender = values["SAATVA_OTP_EMAIL_SENDER"]?.takeIf(String::isNotBlank),
                ttlSeconds = values["SAATVA_OTP_TTL_SECONDS"]?.toInt() ?: 120,
                resendSeconds = values["SAATVA_OTP_RESEND_SECONDS"]?.toInt() ?: 30,
                maxAttempts = values["SAATVA_OTP_MAX_ATTEMPTS"]?.toInt() ?: 5,
            )
    }
}
