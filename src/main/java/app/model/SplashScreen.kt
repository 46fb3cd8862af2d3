/*
 * Keeps the splash screen JSON intact and moves it through a Parcel as its string form.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The splash screen a mini-app shows while it loads, as the server sent it ("splash_screen").
 */
class SplashScreen(val json: JSONObject) : Parcelable {

    /**
     * Rebuilds the object from the string that writeToParcel wrote; a null string throws through
     * !!.
     */
    constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SplashScreen> {
        override fun createFromParcel(parcel: Parcel): SplashScreen = SplashScreen(parcel)

        override fun newArray(size: Int): Array<SplashScreen?> = arrayOfNulls(size)

        /**
         * Wraps the object as given, without reading any field.
         */
        fun parse(json: JSONObject): SplashScreen = SplashScreen(json)
    }
}
