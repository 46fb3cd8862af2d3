package api

import app.identity.model.Address
import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.identity.model.AccountSettings
import fx.s_2

/**
 * All calls are singles: each gives one result or an error.
 */
interface AddressApi {
    fun saveEmail(email: Email): s_2<Email?>
    fun savePhone(label: WebIdentityLabel, phoneNumber: String): s_2<WebIdentityPhone?>
    fun saveAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): s_2<Address?>
    fun updatePhone(phone: WebIdentityPhone): s_2<WebIdentityPhone?>
    fun updateEmail(label: WebIdentityLabel, email: String): s_2<Email?>
    fun checkCode(id: Int): s_2<Boolean?>
    /**
     * Only this result is non-null.
     */
    fun loadContacts(): s_2<AccountSettings>
    fun deleteItem(id: Int): s_2<Boolean?>
    fun confirmItem(id: Int): s_2<Boolean?>
    fun updateAddress(address: Address): s_2<Address?>
    fun loadLabels(type: String): s_2<List<WebIdentityLabel?>?>
}
