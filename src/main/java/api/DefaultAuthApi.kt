/*
 * Implements AuthApi by building an email request, attaching ref through withAuth with null as the
 * second argument, and converting it to a Single.
 */
package api

import core.toSingle
import io.reactivex.rxjava3.core.Single
import emaildata.EmailResponse
import app.request3.CanCreateEmailRequest
import app.request3.CreateEmailRequest

class DefaultAuthApi : AuthApi {
    override fun loginWithPassword(username: String, flag: Boolean, ref: String?): Single<EmailResponse> {
        // The flag is given to CreateEmailRequest; loginWithUsername has no flag and builds
        // CanCreateEmailRequest instead.
        return CreateEmailRequest(username, flag).withAuth(ref, null).toSingle()
    }

    override fun loginWithUsername(username: String, ref: String?): Single<EmailResponse> {
        return CanCreateEmailRequest(username).withAuth(ref, null).toSingle()
    }
}
