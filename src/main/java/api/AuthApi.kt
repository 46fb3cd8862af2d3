package api

import fx.s_2
import emaildata.EmailResponse

interface AuthApi {
    /**
     * Each call yields one nullable response.
     */
    fun loginWithPassword(username: String, flag: Boolean, ref: String?): s_2<EmailResponse?>
    fun loginWithUsername(username: String, ref: String?): s_2<EmailResponse?>
}
