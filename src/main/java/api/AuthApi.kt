/*
 * Declares two username-based calls, one with an extra Boolean flag, both taking an optional ref
 * and returning EmailResponse.
 */
package api

import io.reactivex.rxjava3.core.Single
import emaildata.EmailResponse

interface AuthApi {
    /**
     * Each call yields one response.
     */
    fun loginWithPassword(username: String, flag: Boolean, ref: String?): Single<EmailResponse>
    fun loginWithUsername(username: String, ref: String?): Single<EmailResponse>
}
