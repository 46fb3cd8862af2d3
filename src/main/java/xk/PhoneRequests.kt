package xk

import ui.countries.Country

/** What the phone entry screen opens with. */
object PhoneRequests {
    /** A phone (or login) to show, its country and the running validation session. */
    class PhoneRequest(val phone: String?, val country: Country?, val sid: String?)
}
