/*
 * Keeps the server JSON as it is and moves it through a Parcel as a string.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The friends of the user who use a mini-app, as the server sent them ("friends_use_app").
 */
class FriendsUseApp(val json: JSONObject) : Parcelable {

    /**
     * Parses the written string again. A null string throws, and invalid JSON makes the JSONObject
     * constructor throw.
     */
    constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FriendsUseApp> {
        override fun createFromParcel(parcel: Parcel): FriendsUseApp = FriendsUseApp(parcel)

        override fun newArray(size: Int): Array<FriendsUseApp?> = arrayOfNulls(size)

        /**
         * Takes the object as given; the JSON is not checked here.
         */
        fun parse(json: JSONObject): FriendsUseApp = FriendsUseApp(json)
    }
}
