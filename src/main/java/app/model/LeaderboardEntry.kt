/*
 * Built from a leaderboard JSON row plus a map of separately fetched profiles. It is parceled with
 * the profile as an optional field.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import org.json.JSONObject

/**
 * One row of a mini-app's leaderboard: the user, the score, the place, and the user's profile
 * when the server sent it.
 */
class LeaderboardEntry(
    val userId: UserId,
    val score: Int,
    val place: Int,
    val profile: UserShortInfo?
) : Parcelable {

    /**
     * Read order matches writeToParcel. Only the profile may be null; the user id throws through
     * !! when it is absent.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<UserId>(UserId::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<UserShortInfo>(UserShortInfo::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(userId, 0)
        dest.writeInt(score)
        dest.writeInt(place)
        dest.writeParcelable(profile, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LeaderboardEntry> {
        override fun createFromParcel(parcel: Parcel): LeaderboardEntry = LeaderboardEntry(parcel)

        override fun newArray(size: Int): Array<LeaderboardEntry?> = arrayOfNulls(size)

        fun fromJson(json: JSONObject, profiles: Map<UserId, UserShortInfo>): LeaderboardEntry {
            // user_id is required, and getLong throws when it is missing; score and place default
            // to 0.
            val userId = UserId(json.getLong("user_id"))
            // The profile is looked up by the same UserId, so it is null when the map has no entry
            // for that user.
            return LeaderboardEntry(userId, json.optInt("score"), json.optInt("place"), profiles[userId])
        }
    }
}
