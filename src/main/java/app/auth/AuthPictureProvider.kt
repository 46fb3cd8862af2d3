/*
 * Reads the logo from AuthLibBridge's branding provider on every call. The result may be null.
 */
package app.auth

import android.content.Context
import android.graphics.drawable.Drawable
import authlib.AuthLibBridge

/**
 * The picture the auth screens' toolbars show: the client's logo from its branding.
 */
object AuthPictureProvider {

    fun getPicture(context: Context): Drawable? = AuthLibBridge.getBrandingProvider().getLogoDrawable(context)
}
