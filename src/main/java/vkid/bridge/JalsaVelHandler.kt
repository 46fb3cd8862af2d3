package vkid.bridge

import app.auth2.AuthContext
import app.auth2.AuthMethod
import app.auth2.SilentTokenExchanger
import events.EventEmitter
import token.SilentToken
import com.facebook.react.bridge.ReactApplicationContext
import jalsavel.AuthInfoItem

// Имплементация SilentTokenExchanger. Метод exchange() вызывается, когда токен уже получен, остается его обработать
class JalsaVelHandler(private val reactContext: ReactApplicationContext) : SilentTokenExchanger {
    private companion object {
        const val EVENT_NAME = "onSilentDataReceive"
    }

    private val eventEmitter = EventEmitter()
    /**
     * Called once the token is already obtained; it only forwards it to the JavaScript side.
     */
    override fun exchange(user: AuthInfoItem, authContext: AuthContext?, source: AuthMethod): SilentTokenExchanger.Result {
        // Просто проброс на ту сторону в джаваскриптовый код
        val jalsaVelInfo = JalsaVelInfo(SilentToken(user.token), user.uuid)
        eventEmitter.emit(reactContext, EVENT_NAME, jalsaVelInfo.toWritableMap())
        // Deferred result: the exchange finishes in JavaScript, so nothing is finished here.
        return SilentTokenExchanger.Result.Deferred("will be exchanged in js part", 1L)
    }
}
