/*
 * Keeps only the components and reads the matching slot on every access, so nothing is cached and
 * each facade is whatever the components hold. A property and the functions beside it return the
 * same object. The constructor is internal, so only this module creates it, as
 * ServiceLocator.setApi does.
 */
package superapp.bridge

import api.AccountApi
import api.AddressApi
import api.ApiClient
import api.ApiMethods
import api.AuthApi2
import api.GroupsApi
import api.SessionApi
import api.StatusApi
import api.StorageApi
import api.UsersApi

/**
 * The kit's server API facades, taken from the SuperappComponents that Sdk registers
 * (ServiceLocator.setApi). Each facade answers to the names its callers use.
 */
class SuperappApi internal constructor(private val components: SuperappComponents) {

    /** auth.* sign-in and validation. */
    val auth: AuthApi2
        get() = components.paymentsUi

    fun auth(): AuthApi2 = auth

    fun getAuthApi(): AuthApi2 = auth

    /** The mini-app platform (apps.*). */
    @get:JvmName("appValue")
    val app: ApiMethods
        get() = components.currency

    fun app(): ApiMethods = app

    /**
     * This function is why the app property's Java getter is renamed appValue: otherwise both
     * would be getApp().
     */
    fun getApp(): ApiMethods = app

    /**
     * api and apiMethods() are further names for app.
     */
    val api: ApiMethods
        get() = app

    fun api(): ApiMethods = app

    fun apiMethods(): ApiMethods = app

    /** account.* of the signed-in user. */
    val account: ApiClient
        get() = components.settings

    fun account(): ApiClient = account

    /**
     * The same object as account.
     */
    val apiClient: ApiClient
        get() = account

    /** Linking of outside services to the account. */
    fun settings(): AccountApi = components.analytics

    /** identity.* (the user's identity card). */
    fun identity(): AddressApi = components.menus

    fun users(): UsersApi = components.recommendations

    val groups: GroupsApi
        get() = components.links

    fun groups(): GroupsApi = groups

    val storage: StorageApi
        get() = components.navigator

    fun statsApi(): SessionApi = components.webViews

    val flags: StatusApi
        get() = components.sessions
}
