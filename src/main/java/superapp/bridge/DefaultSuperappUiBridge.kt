package superapp.bridge

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Open no-op UI bridge: logger setup does nothing and drawable loading always returns null. It is also the
 * QR bridge the kit holds by default (SuperappKitInitializer.ExternalBridgesBuilder).
 */
open class DefaultSuperappUiBridge : SuperappUiBridge, SvgQrBridge {

    override fun initLogger(appContext: Context, logger: (Exception) -> Unit) {
    }

    /**
     * Returning null leaves the caller to handle a missing drawable.
     */
    override fun loadDrawable(source: String, resId: Int, size: Int): Drawable? = run {
        null
    }
}
