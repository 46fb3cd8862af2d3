/*
 * Carries a username and an optional password between Android components as a Parcelable, and
 * CREATOR rebuilds the object from a Parcel.
 */
package auth

import android.os.Parcel
import android.os.Parcelable

data class AppCredentialsParcel(val username: String, val password: String?) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel: username first, then
     * password.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(username)
        dest.writeString(password)
    }

    override fun toString(): String {
        return "VkAuthCredentials(username=$username, password=$password)"
    }

    companion object CREATOR : Parcelable.Creator<AppCredentialsParcel> {

        /**
         * If the parcel holds a null username, the !! throws a NullPointerException, because
         * username is non-null.
         */
        override fun createFromParcel(parcelSource: Parcel): AppCredentialsParcel =
                AppCredentialsParcel(parcelSource.readString()!!, parcelSource.readString())

        override fun newArray(size: Int): Array<AppCredentialsParcel?> = arrayOfNulls(size)
    }
}
