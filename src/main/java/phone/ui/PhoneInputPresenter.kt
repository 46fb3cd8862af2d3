/*
 * Holds one phone number and either submits it to the sign-up router or discards it and returns to
 * phone entry.
 */
package phone.ui

import app.auth.ui.AuthView
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthStats

class PhoneInputPresenter(private val phone : String) : BaseAuthPresenter<AuthView>() {

    override fun statsScreen() = AuthStats.Screen.UNKNOWN

    fun confirmPhone(){
        signUpRouter().onPhoneEntered(phone)
    }

    fun cancelPhone(){
        signUpData().phone = null
        authRouter().openEnterPhone()
    }

}
