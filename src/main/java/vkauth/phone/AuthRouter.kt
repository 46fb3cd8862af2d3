/*
 * Abstraction for opening the auth screen with validated phone data.
 */
package vkauth.phone

import authflow.ValidatePhoneData

internal interface AuthRouter {

    fun openAuth(validatePhoneData: ValidatePhoneData)

}
