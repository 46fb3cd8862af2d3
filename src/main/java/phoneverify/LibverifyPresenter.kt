/*
 * Runs phone confirmation through a controller that the host supplies. attachView checks
 * READ_PHONE_STATE and, if it is missing, asks the view to request it. Either answer then starts
 * the controller, by call when the permission is held and by SMS otherwise. Codes the controller
 * catches reach submitCode through the listener, the same path a typed code takes. An auth-step
 * code that matches the app's code pattern launches auth. Any other code is sent to the server
 * with the screen's sid, and success stops the controller.
 */
package phoneverify

import android.Manifest
import android.os.Bundle
import app.util.AppLog
import app.verify.BaseCodePresenter
import app.verify.CodeState
import app.verify.VerifyStep
import auth.data.LibverifyScreenData
import permission.PermissionHelper
import superapp.bridge.superappApi

class LibverifyPresenter(
    codeState: CodeState?,
    savedInstanceState: Bundle?,
    libverifyScreenData: LibverifyScreenData
) : BaseCodePresenter<PhoneVerifyView>(codeState, savedInstanceState, libverifyScreenData.screenState),
    PhoneVerifyPresenter {

    /**
     * The screen's sid; sendCode uses it as the session, and the error handler is given it too.
     */
    private val verifyHash = libverifyScreenData.sid

    private val phoneNumber = libverifyScreenData.phone

    companion object {
    }

    /**
     * Passed to the controller's start as the second argument, next to the phone.
     */
    private val countryCode = libverifyScreenData.extraSid

    // The code the host's check got (from the call or the SMS) is used as if typed
    private val verificationListener = LibverifyController.Listener { code -> submitCode(code) }

    /**
     * Set on the first start and never cleared here, so the controller starts at most once for
     * each presenter.
     */
    private var verificationStarted = false

    private val permissions: Array<String> = arrayOf(Manifest.permission.READ_PHONE_STATE)

    /**
     * Records how attachView's permission check went: UNKNOWN until attach, and REQUESTED while
     * the view's prompt is still open.
     */
    enum class PermissionState {
        UNKNOWN, REQUESTED, GRANTED, DENIED
    }

    private var permissionState = PermissionState.UNKNOWN

    /**
     * Becomes true only after the server confirms a code.
     */
    private var verificationComplete = false

    /**
     * Picks one of the app's libverify keys from the current step; the key goes to createAuthFlow
     * when the controller is built.
     */
    private fun getMessageForMode(): String {
        val authMode = app().libverifyKeys()
        return when (this.verifyStep()) {
            is VerifyStep.AuthStep -> authMode.otpAuthKey
            is VerifyStep.ValidationStep -> authMode.registrationKey
            is VerifyStep.CodeStep -> authMode.verificationKey
        }
    }

    private fun hasPermissions() = PermissionHelper.hasPermissions(appContext(), permissions)

    /**
     * Built while the presenter is constructed, so a missing provider, or a provider that returns
     * null, makes the constructor throw.
     */
    private val verificationController: Any = libverifyProvider()?.createAuthFlow(
            appContext(),
            getMessageForMode()
        )
            ?: throw IllegalStateException("There is no libverify controller provider! Please provide it in Superappkit.init or AuthLibBridge.init")

    private fun startVerification() {
        AppLog.logDebug("[LibverifyPresenter] startVerification, verificationStarted=$verificationStarted")

        // Verification is already running
        if (verificationStarted) {
            return
        }

        // With the phone state permission the code comes by a call, otherwise by SMS
        val byCall = PermissionHelper.hasPermissions(appContext(), permissions)
        AppLog.logDebug("[LibverifyPresenter] verification by ${if (byCall) "call" else "sms"}")
        verificationStarted = true
        (verificationController as? LibverifyController)?.start(phoneNumber, countryCode, byCall, verificationListener)
    }

    override fun attachView(view: PhoneVerifyView) {
        super.attachView(view)
        setLibverifyFlow(true)

        if (!hasPermissions()) {
            AppLog.logDebug("[LibverifyPresenter] Request permissions")

            permissionState = PermissionState.REQUESTED
            // Both answers start verification; a denial still gets a code, by SMS. The return
            // keeps start from running before the user answers.
            view.requestPermissions(permissions, {
                AppLog.logDebug("[LibverifyPresenter] Permissions were granted, waiting for a flash call")

                permissionState = PermissionState.GRANTED
                startVerification()
            }, {
                AppLog.logDebug("[LibverifyPresenter] Permissions were denied, waiting for an sms")

                permissionState = PermissionState.DENIED
                startVerification()
            })
            return
        }

        AppLog.logDebug("[LibverifyPresenter] Permissions were granted")
        permissionState = PermissionState.GRANTED
        startVerification()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
        if (verificationStarted && !verificationComplete) {
        }
    }

    override fun getCodeLength(): Int {
        // The length of the server's code.
        return super.getCodeLength()
    }

    /**
     * Example: with a length of 6, "12345" is incomplete and "123456" is complete. A length of 0
     * or less never counts as complete.
     */
    override fun isCodeComplete(): Boolean {
        val codeLength = getCodeLength()

        return codeLength > 0 && enteredCode().length == codeLength
    }

    override fun isPermissionGranted(): Boolean {
        return hasPermissions()
    }

    override fun hideLoading() {
        super.hideLoading()

        try {
        } catch (e: Exception) {
            AppLog.logException(e)
        }
    }

    /**
     * Used both for typed codes and for codes delivered by the controller's listener.
     */
    override fun submitCode(code: String) {
        AppLog.logDebug("[LibverifyPresenter] useCode")
        val step = this.verifyStep()
        // Only the auth step can use the pattern path. A code there that fails the pattern, and
        // every code on other steps, goes to sendCode.
        if (step is VerifyStep.AuthStep &&
            app().codePattern()
                .matcher(code).find()
        ) {
            launchAuth(step.authState.withCode(code))
        } else {
            try {
                // Any other code is confirmed with the server in the screen's session, as an SMS code is.
                addDisposable(
                    superappApi.auth.sendCode(phoneNumber, verifyHash, code, null, null, false, false)
                        .withProgress()
                        .subscribe({ response ->
                            verificationComplete = true
                            (verificationController as? LibverifyController)?.stop()
                            // The flag is set and the controller is stopped before onCodeConfirmed
                            // runs. Failures go to onCodeConfirmError with the same sid.
                            onCodeConfirmed(response)
                        }, { error -> onCodeConfirmError(verifyHash, error) })
                )
            } catch (e: Exception) {
                // Only catches exceptions thrown while the request is built and subscribed;
                // request errors go to the error lambda above.
                AppLog.logException(e)
            }
        }
    }
}
