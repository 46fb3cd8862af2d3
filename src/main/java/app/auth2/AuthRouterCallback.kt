/*
 * Listens for one auth result and unregisters itself. If the router's top fragment exists and
 * removing it succeeds, it pops the back stack, or finishes the activity when the stack is empty.
 */
package app.auth2

import oauth.ServiceRef

class AuthRouterCallback internal constructor(private val router: VkAuthRouter) : AuthListener {

    override fun onResult(result: ServiceRef) {
        AuthLib.removeCallback(this)
        VkAuthRouter.getTopFragment(router)
            ?.takeIf { VkAuthRouter.popFragmentIfNeeded(router, router.fragmentManager, it) }
            ?.let {
                router.apply {
                    when {
                        fragmentManager.backStackEntryCount > 0 -> fragmentManager.popBackStack()
                        else -> activity.finish()
                    }
                }
            }
    }
}
