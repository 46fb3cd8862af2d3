/*
 * Implements AddressApi by building one request object per call and turning it into a Single with
 * core.toSingle. Update methods unpack the model's fields into the request, so a new field on
 * Email, WebIdentityPhone or Address is carried only if the matching request constructor is given
 * it here. The class keeps no state, so calls do not depend on each other's order.
 */
package api

import app.identity.model.Address
import app.identity.model.AccountSettings
import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import core.toSingle
import io.reactivex.rxjava3.core.Single
import identity.request.AddAddressRequest
import identity.request.AddEmailRequest
import identity.request.AddPhoneRequest
import identity.request.DeleteAddressRequest
import identity.request.DeleteEmailRequest
import identity.request.DeletePhoneRequest
import identity.request.EditAddressRequest
import identity.request.EditEmailRequest
import identity.request.EditPhoneRequest
import identity.request.GetCardRequest
import identity.request.GetLabelsRequest

class DefaultAddressApi : AddressApi {
    override fun updateEmail(email: Email): Single<Email> {
        return EditEmailRequest(email.id, email.label, email.email).toSingle()
    }

    override fun savePhone(label: WebIdentityLabel, phoneNumber: String): Single<WebIdentityPhone> {
        return AddPhoneRequest(label, phoneNumber).toSingle()
    }

    override fun saveAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): Single<Address> {
        return AddAddressRequest(label, specifiedAddress, countryId, cityId, postalCode).toSingle()
    }

    override fun updatePhone(phone: WebIdentityPhone): Single<WebIdentityPhone> {
        // The phone is passed as phoneId, labelData and formattedNumber, in that order; no other
        // WebIdentityPhone field goes into the request.
        return EditPhoneRequest(phone.phoneId, phone.labelData, phone.formattedNumber).toSingle()
    }

    override fun saveEmail(label: WebIdentityLabel, email: String): Single<Email> {
        return AddEmailRequest(label, email).toSingle()
    }

    override fun deleteEmail(id: Int): Single<Boolean> {
        return DeleteEmailRequest(id).toSingle()
    }

    override fun loadContacts(): Single<AccountSettings> {
        return GetCardRequest().toSingle()
    }

    override fun deletePhone(id: Int): Single<Boolean> {
        return DeletePhoneRequest(id).toSingle()
    }

    override fun deleteAddress(id: Int): Single<Boolean> {
        return DeleteAddressRequest(id).toSingle()
    }

    override fun updateAddress(address: Address): Single<Address> {
        // Six fields are passed by position; countryId and cityId are both Int, so swapping them
        // would still compile.
        return EditAddressRequest(address.id, address.label, address.specifiedAddress, address.countryId, address.cityId, address.postalCode).toSingle()
    }

    override fun loadLabels(type: String): Single<List<WebIdentityLabel?>> {
        // The identity map only widens the declared element type to nullable WebIdentityLabel; the
        // list's contents are unchanged.
        return GetLabelsRequest(type).toSingle().map<List<WebIdentityLabel?>> { it }
    }
}
