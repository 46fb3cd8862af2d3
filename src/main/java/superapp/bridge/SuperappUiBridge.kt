/*
 * The host implements initLogger and loadDrawable; init only forwards to initLogger, so either
 * name hands over the same logger.
 */
package superapp.bridge

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * The host's UI helper: gets the kit's error logger, and loads drawables.
 */
interface SuperappUiBridge {

    fun initLogger(appContext: Context, logger: (Exception) -> Unit)

    fun loadDrawable(source: String, resId: Int, size: Int): Drawable?

    fun init(appContext: Context, logger: (Exception) -> Unit) = initLogger(appContext, logger)
}
