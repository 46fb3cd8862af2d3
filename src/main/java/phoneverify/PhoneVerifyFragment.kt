/*
 * Hosts the phone verification screen. newArgs packs the screen data into the arguments,
 * readScreenDataFromArgs restores it, createPresenter builds a LibverifyPresenter from it, and
 * bindView attaches this fragment to that presenter. When the presenter asks for permissions, a
 * bottom sheet explains them first. Confirming leads to the system request, and declining or
 * dismissing the sheet calls the deny callback. getLibVerifyType maps the current step to a stats
 * type.
 */
package phoneverify

import stats.AuthSupportType
import android.content.Context
import android.os.Bundle
import app.auth.PhoneFormatter
import app.bottomsheet.ConfirmDialogFragment
import app.verify.AuthSessionManager
import app.verify.VerifyStep
import auth.data.LibverifyScreenData
import dialogs.PermissionBottomSheet
import permission.PermissionHelper
import res.ResDrawables
import res.ResStrings

class PhoneVerifyFragment : AuthSessionManager<PhoneVerifyPresenter>(), PhoneVerifyView {

    private lateinit var screenData: LibverifyScreenData

    companion object {

        /**
         * The shown phone is the mask as given for AuthData and the formatted number for other
         * data. The full data object is stored under "screenData" for readScreenDataFromArgs.
         */
        fun newArgs(context: Context, data: LibverifyScreenData) = createBundle(
            phone = data.let {
                if (it is LibverifyScreenData.AuthData) it.phoneMask
                else PhoneFormatter.format(context, it.phone)
            },
            sid = data.sid,
            screenState = data.screenState,
            checkType = 1
        ) {
            putParcelable("screenData", data)
        }
    }

    /**
     * Steps other than auth and validation keep the base class's type.
     */
    override fun getLibVerifyType(): AuthSupportType = when (currentStep()) {
        is VerifyStep.AuthStep -> AuthSupportType.PHONE_2FA_VERIFY_LIB
        is VerifyStep.ValidationStep -> AuthSupportType.REGISTRATION_PHONE_VERIFY_LIB
        else -> super.getLibVerifyType()
    }

    override fun readScreenDataFromArgs() {
        super.readScreenDataFromArgs()
        // Arguments must come from newArgs, or the non-null assertion throws here.
        screenData = requireArguments().getParcelable<LibverifyScreenData>("screenData")!!
    }

    override fun bindView() {
        presenter.attachView(this)
    }

    /**
     * Reads the lateinit screenData, so readScreenDataFromArgs must run first or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun createPresenter(savedInstanceState: Bundle?) =
        LibverifyPresenter(codeState(), savedInstanceState, screenData)

    override fun requestPermissions(
        permissions: Array<String>,
        grantCallback: () -> Unit,
        denyCallback: () -> Unit
    ) {
        // compose Bottom Sheet
        val sheet = PermissionBottomSheet.newInstance(
            ResDrawables.ic_call_permission,
            getString(ResStrings.call_permission_title),
            getString(ResStrings.call_permission_subtitle)
        ).apply {
            setPositiveButtonDesc(ResStrings.call_permission_allow)
            setNegativeButtonDesc(ResStrings.call_permission_deny)
        }

        // add callbacks
        sheet.setButtonListener(object : ConfirmDialogFragment.ButtonListener {

            // Confirming does not grant anything itself; the callbacks run on the system request's
            // result.
            override fun onConfirmClicked() {
                requestPermissionsWithCallbacks(permissions, grantCallback, denyCallback)
            }

            override fun onCancelClicked() {
                denyCallback()
            }

            // Dismissing the sheet is handled like pressing deny, so the presenter still moves on
            // to SMS.
            override fun onCancel() {
                denyCallback()
            }
        })

        sheet.show(childFragmentManager, "phonePermissions")
    }

    private fun requestPermissionsWithCallbacks(
        permissions: Array<String>,
        onResult: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The failure lambda drops whatever it is given and just calls onCancel.
        PermissionHelper.requestPermissions(
            context = requireActivity(),
            permissions = permissions,
            message = ResStrings.call_permission_rationale,
            success = onResult,
            failure = { onCancel() }
        )
    }
}
