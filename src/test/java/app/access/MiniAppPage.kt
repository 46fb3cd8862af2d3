/*
 * Provides test doubles shared by the access tests. proxy builds any interface from a lambda. It
 * answers hashCode, equals and toString itself, and passes no-argument calls on as an empty list.
 * Proxy unboxes results, so a method with a primitive return type needs a non-null answer.
 * MiniAppPage chains three proxies: the bridge hands out the presenter, and the presenter hands
 * out the view, which hands out a page loader.
 */
package app.access

import browser.bridge.BrowserView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import webbridge.ViewBridge
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/** An interface answered by [answer] (method, arguments); what it leaves null stays null. */
inline fun <reified T> proxy(crossinline answer: (Method, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, m, args ->
        when (m.name) {
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === args?.get(0)
            "toString" -> T::class.java.simpleName
            else -> answer(m, args?.toList().orEmpty())
        }
    } as T

/**
 * A mini-app page as the access features see it: the browser of app [appId] with its page loader,
 * and a bridge that records every reply (method name, arguments) it is asked to send.
 */
class MiniAppPage(appId: Long = 0) {
    /**
     * Each entry is (method name, arguments). The tests read arguments[0] as the feature's method
     * and arguments[1] as its payload or error code.
     */
    val replies = ArrayList<Pair<String, List<Any?>>>()
    private val loader = CompositeDisposable()
    private val view = proxy<BrowserView> { m, _ -> if (m.name == "getPageLoader") loader else null }
    /**
     * The presenter reports appId as its user id and hands out the view, whose page loader is a
     * fresh CompositeDisposable.
     */
    private val presenter = proxy<BrowserView.BrowserPresenter> { m, _ ->
        when (m.name) {
            "getUserId" -> appId
            "getView" -> view
            else -> null
        }
    }
    /**
     * getCallbackId and getStorageOwner return fixed strings, and checkForBackgroundWork returns
     * true. Any other call is appended to replies in call order, and .let { null } turns add's
     * Boolean into the null the proxy returns.
     */
    val bridge = proxy<ViewBridge> { m, args ->
        when (m.name) {
            "getPresenter", "getBrowserPresenter" -> presenter
            "getCallbackId" -> "callback"
            "getStorageOwner" -> "owner"
            "checkForBackgroundWork" -> true
            else -> replies.add(m.name to args).let { null }
        }
    }
}
