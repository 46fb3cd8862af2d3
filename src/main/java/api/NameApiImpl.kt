/*
 * Implements NameApi2 with two request types, each used through a one-string and a two-string
 * constructor. GuessUserSexRequest answers with a Gender, and CheckUserNameRequest answers with a
 * Boolean. Every request runs through observe(AppInfo.apiManager).
 */
package api

import app.info.AppInfo
import app.model.Gender
import app.net.CheckUserNameRequest
import app.net.GuessUserSexRequest
import app.request.observe
import io.reactivex.rxjava3.core.Observable

/** @name NameApiImpl */
open class NameApiImpl : NameApi2 {
    override fun parseFullName(fullName: String): Observable<Gender> {
        return GuessUserSexRequest(fullName).observe(AppInfo.apiManager)
    }

    override fun isFullNameValid(fullName: String): Observable<Boolean> {
        return CheckUserNameRequest(fullName).observe(AppInfo.apiManager)
    }

    override fun splitName(firstName: String, lastName: String): Observable<Gender> {
        return GuessUserSexRequest(firstName, lastName).observe(AppInfo.apiManager)
    }

    override fun isNameValid(firstName: String, lastName: String): Observable<Boolean> {
        return CheckUserNameRequest(firstName, lastName).observe(AppInfo.apiManager)
    }
}
