/*
 * Every public entry point goes through one private format, which picks a country and calls
 * PhoneNumberUtils.formatNumber.
 */
package app.auth

import android.content.Context
import android.telephony.PhoneNumberUtils
import java.util.Locale

/**
 * Shows a phone number (or a server phone mask) in the grouped form of its country.
 */
object PhoneFormatter {

    /**
     * The number grouped for the default locale's country; the input as it is when it cannot be
     * grouped, an empty string for null.
     */
    fun format(phone: String?): String = formatOrNull(phone) ?: phone.orEmpty()

    /**
     * Like [format], grouped for the country of the context's locale.
     */
    fun format(context: Context, phone: String?): String =
        format(phone, context.resources.configuration.locales[0].country) ?: phone.orEmpty()

    /**
     * Null for a null or blank input.
     */
    fun formatOrNull(phone: String?): String? = format(phone, Locale.getDefault().country)

    private fun format(phone: String?, countryIso: String): String? {
        // A blank but non-null input such as "  " gives null here. format then returns that input
        // unchanged, while formatOrNull returns null.
        if (phone.isNullOrBlank()) return null
        val trimmed = phone.trim()
        // An empty country code falls back to "US". When formatNumber returns null, the trimmed
        // input is returned.
        return PhoneNumberUtils.formatNumber(trimmed, countryIso.ifEmpty { "US" }) ?: trimmed
    }
}
