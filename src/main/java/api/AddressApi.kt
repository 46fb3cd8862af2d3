/*
 * Declares the contact-card operations on emails, phones and postal addresses. It also loads the
 * whole card, and the labels for a given type. Saves take a label and raw values, updates take a
 * whole model, and deletes take only an id and yield a Boolean. Every result is an Rx Single.
 */
package api

import app.identity.model.Address
import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.identity.model.AccountSettings
import io.reactivex.rxjava3.core.Single

interface AddressApi {
    fun updateEmail(email: Email): Single<Email>
    fun savePhone(label: WebIdentityLabel, phoneNumber: String): Single<WebIdentityPhone>
    fun saveAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): Single<Address>
    fun updatePhone(phone: WebIdentityPhone): Single<WebIdentityPhone>
    fun saveEmail(label: WebIdentityLabel, email: String): Single<Email>
    fun deleteEmail(id: Int): Single<Boolean>
    fun loadContacts(): Single<AccountSettings>
    fun deletePhone(id: Int): Single<Boolean>
    fun deleteAddress(id: Int): Single<Boolean>
    fun updateAddress(address: Address): Single<Address>
    fun loadLabels(type: String): Single<List<WebIdentityLabel?>>
}
