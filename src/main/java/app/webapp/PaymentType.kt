/*
 * Three payment kinds, parsed from their wire strings.
 */
package app.webapp

import java.util.NoSuchElementException

enum class PaymentType {
    Inapp,
    Subs,
    Balance;

    companion object {
        /**
         * Matching is exact and case-sensitive, and any other string, the empty one included,
         * throws NoSuchElementException.
         */
        fun parse(paymentType: String) =
            when (paymentType) {
                "mini_app_inapp" -> Inapp
                "mini_app_subs" -> Subs
                "mini_app_balance" -> Balance
                else -> throw NoSuchElementException()
            }
    }
}
