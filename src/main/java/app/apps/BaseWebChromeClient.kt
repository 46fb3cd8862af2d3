package app.apps

import android.webkit.WebChromeClient

/** The kit's base of the mini-app browser's chrome clients. */
open class BaseWebChromeClient : WebChromeClient()
