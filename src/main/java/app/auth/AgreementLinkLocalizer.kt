/*
 * Appends a "lang" query parameter holding the default locale's language code, such as "en", and
 * keeps the parameters already present.
 */
package app.auth

import android.net.Uri
import java.util.Locale

/**
 * Makes an agreement page open in the device's language.
 */
object AgreementLinkLocalizer {

    fun localize(link: String): String =
        Uri.parse(link).buildUpon().appendQueryParameter("lang", Locale.getDefault().language).build().toString()
}
