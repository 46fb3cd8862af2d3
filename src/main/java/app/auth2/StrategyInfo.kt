/*
 * Collects the sign-up screen order and the terms and phone flags through a builder whose build
 * rejects repeated screens.
 */
package app.auth2

import app.auth2.AuthFlowRouter.RequestedScope

/**
 * Information about the used auth flow and strategy
 */
class StrategyInfo private constructor(
    val screenOrder: List<RequestedScope>,
    val termsRequired: Boolean,
    private val phoneRequired: Boolean
) {

    /**
     * Builder for the strategy info
     */
    class Builder {

        /**
         * Defaults to phone, name, birthday, password, and withScreenOrder replaces the whole
         * list.
         */
        private var screenOrder: List<RequestedScope> = DEFAULT_SCREENS

        private var termsRequired = false
        private var phoneRequired = false

        /**
         * Set provided order of the screens
         */
        fun withScreenOrder(screensOrder: List<RequestedScope>) =
            apply { this.screenOrder = screensOrder }

        /**
         * Whether phone is required
         */
        fun withPhoneRequired(phoneRequired: Boolean) =
            apply { this.phoneRequired = phoneRequired }

        /**
         * Build strategy info instance
         */
        fun build(): StrategyInfo {
            val screenOrderSize = screenOrder.size
            val uniqueSize = screenOrder.toSet().size
            // Example: [PHONE, NAME, PHONE] has size 3 but 2 distinct values, so build throws
            // IllegalArgumentException.
            require(screenOrderSize == uniqueSize) { "signUpDataScreenOrder should not contain any element twice" }


            return StrategyInfo(screenOrder, termsRequired, phoneRequired)
        }
    }

    companion object {

        val DEFAULT_SCREENS =
            listOf(
                RequestedScope.PHONE,
                RequestedScope.NAME,
                RequestedScope.BIRTHDAY,
                RequestedScope.PASSWORD
            )

        /**
         * DEFAULT_SCREENS must stay declared above this line, because Builder reads it while the
         * companion initializes.
         */
        val DEFAULT = Builder().build()
    }
}
