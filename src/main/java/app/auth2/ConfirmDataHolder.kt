/*
 * Holds a loading flag and a nullable ShortProfile that callers read and set.
 */
package app.auth2

import account.dto.ShortProfile

interface ConfirmDataHolder {

    fun isLoading(): Boolean

    fun setLoading(loading: Boolean)

    fun getAuthData(): ShortProfile?

    fun setAuthData(authData: ShortProfile?)
}
