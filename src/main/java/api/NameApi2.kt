/*
 * Declares gender guessing and name validation, each taking either one full-name string or
 * separate first and last names.
 */
package api

import app.model.Gender
import io.reactivex.rxjava3.core.Observable

/** @name NameApi2 */
interface NameApi2 {
    fun parseFullName(fullName: String): Observable<Gender>

    fun isFullNameValid(fullName: String): Observable<Boolean>

    fun splitName(firstName: String, lastName: String): Observable<Gender>

    fun isNameValid(firstName: String, lastName: String): Observable<Boolean>
}
