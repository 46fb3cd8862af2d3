package api

import app.identity.model.Address
import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.identity.model.AccountSettings
import io.reactivex.rxjava3.core.Single

/**
 * All calls are singles: each gives one result or an error.
 */
interface AddressApi {
    fun saveEmail(email: Email): Single<Email>
    fun savePhone(label: WebIdentityLabel, phoneNumber: String): Single<WebIdentityPhone>
    fun saveAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): Single<Address>
    fun updatePhone(phone: WebIdentityPhone): Single<WebIdentityPhone>
    fun updateEmail(label: WebIdentityLabel, email: String): Single<Email>
    fun checkCode(id: Int): Single<Boolean>
    fun loadContacts(): Single<AccountSettings>
    fun deleteItem(id: Int): Single<Boolean>
    fun confirmItem(id: Int): Single<Boolean>
    fun updateAddress(address: Address): Single<Address>
    fun loadLabels(type: String): Single<List<WebIdentityLabel?>>
}
