package com.daldato.ui.onboarding

internal object VerificationInput {

    const val MIN_CODE_LENGTH = 4
    const val MAX_CODE_LENGTH = 12

    fun digitsOnly(text: String) = text.filter { it.isDigit() }

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$")

    fun isValidMobile(dial: DialCode, national: String): Boolean {
        val n = digitsOnly(national).length
        // Country code and national digits together may not exceed 15, so "91" allows at most 13
        // national digits.
        return n in 6..14 && dial.code.length + n <= 15     // E.164 ceiling: ≤ 15 digits total
    }

    fun isValidEmail(email: String) = emailPattern.matches(email.trim())

    /** E.164 destination for the send call — country code plus national number. Indian numbers
     *  are commonly entered with the domestic trunk prefix (a leading `0`); E.164 is
     *  digits-only, so the prefix is stripped — `+91 090…` must reach the wire as `+9190…`. */
    fun mobileDestination(dial: DialCode, national: String): String {
        val digits = digitsOnly(national)
        val normalised =
            if (dial.code == "91" && digits.length == 11 && digits.startsWith("0"))
                digits.drop(1) else digits
        return "+${dial.code}$normalised"
    }

    /**
     * Canonicalise a login-discovery input to E.164, or null when it is not a valid number.
     * Priority: an explicit "+…" number → taken as typed (digits only); a typed IN number
     * with the 91 code included but no "+" → `+91…`; otherwise the bare national digits with
     * the selected dial code. Anything still invalid after one trunk-prefix strip returns null.
     */
    fun discoveryMobile(input: String, dial: DialCode = DialCodes.default): String? {
        val raw = input.trim()
        if (raw.isEmpty()) return null
        // A "+" is only legal as the single leading sign — "12+34" (or "+12+34", "1+2") is
        // rejected whole, never stripped into a shifted number.
        if (raw.any { !(it.isDigit() || it in " -.()+") }) return null
        // A second "+" or one after the first character rejects the whole input instead of being
        // dropped.
        if (raw.count { it == '+' } > 1 || (raw.contains('+') && !raw.startsWith("+"))) return null
        val digits = digitsOnly(raw)
        val e164 = when {
            raw.startsWith("+") -> "+$digits"
            // Twelve digits starting with 91 under the IN code are read as the country code typed
            // without "+", e.g. "919876543210" becomes "+919876543210".
            dial.code == "91" && digits.length == 12 && digits.startsWith("91") -> "+$digits"
            else -> run {
                val candidate = mobileDestination(dial, digits)
                // Validation runs on the number minus one leading trunk "0", matching what
                // mobileDestination sends.
                val stripped = digits.removePrefix(if (dial.code == "91" && digits.length == 11) "0" else "")
                if (isValidMobile(dial, stripped)) candidate else null
            }
        } ?: return null
        // Final E.164 shape check: a non-zero first digit and 7 to 15 digits in all.
        return if (Regex("\\+[1-9][0-9]{6,14}").matches(e164)) e164 else null
    }

    /** Code entry: ASCII alphanumeric, capped. */
    fun cleanCode(text: String) =
        text.filter { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' }.take(MAX_CODE_LENGTH)

    /** Destination mask for the "sent to …" line: a mobile keeps its last 4 characters with the
     *  other digits bulleted; an email keeps its first character and the part from `@` on. */
    fun masked(channel: VerificationChannel, destination: String): String = when (channel) {
        VerificationChannel.MOBILE -> {
            // Fewer than 4 characters leaves the whole destination shown unmasked.
            val tail = destination.takeLast(4)
            "${destination.dropLast(4).map { if (it.isDigit()) '•' else it }.joinToString("")}$tail"
        }
        VerificationChannel.EMAIL -> {
            val at = destination.indexOf('@')
            // With "@" missing or at index 0 or 1, the email is returned unmasked.
            if (at <= 1) destination else "${destination.first()}${"•".repeat(at - 1)}${destination.substring(at)}"
        }
    }
}
