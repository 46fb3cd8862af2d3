package app.auth2

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Configuration for the auth screens
 */
open class AuthConfig private constructor(
    val holder: SignUpDataHolder,
    val router: AuthFlowRouter,
    val flow: AuthFlow
) {

    /**
     * Holds configuration for auth screens
     */
    class Builder(
        private val activity: FragmentActivity,
        savedInstanceState: Bundle?
    ) {

        /**
         * If withStrategy is never called, the flow uses the default screen order with terms and
         * phone not required.
         */
        private var strategy: StrategyInfo = StrategyInfo.DEFAULT

        /**
         * This restores the holder that AuthLib.saveState stored under the same key, so sign-up
         * data survives activity recreation. The key strings must stay identical.
         */
        private var holder: SignUpDataHolder =
            savedInstanceState?.getParcelable<SignUpDataHolder>("___VkAuthLib_SignUpDataHolder___")
                ?: SignUpDataHolder()

        /**
         * build throws UninitializedPropertyAccessException unless withRouter was called first.
         */
        private lateinit var router: AuthFlowRouter

        /**
         * This is never assigned here, so build always creates a new AuthFlow.
         */
        private var flow: AuthFlow? = null

        /**
         * Define [AuthFlowRouter] that will be used to perform various actions
         */
        fun withRouter(router: AuthFlowRouter) = apply {
            this.router = router
        }

        /**
         * [StrategyInfo] that will be used by the auth flow
         */
        fun withStrategy(strategyInfo: StrategyInfo) = apply {
            this.strategy = strategyInfo
        }

        /**
         * Construct config based on settings and provided auth flow
         */
        fun build(): AuthConfig {
            // The flow shares the same holder and router instances as the config, so all three
            // stay consistent.
            val flowLocal = flow ?: AuthFlow(activity, holder, router, strategy)
            return AuthConfig(holder, router, flowLocal)
        }
    }
}
