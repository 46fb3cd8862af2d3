package app.phone.verification

/**
 * A nullable value, either alone or with a sid and hash.
 */
sealed class RouterInfo(val value: String?) {
    class SimpleRouterInfo(value: String?) : RouterInfo(value)

    class HashedRouterInfo(value: String?, val sid: String, val hash: String) : RouterInfo(value)
}
