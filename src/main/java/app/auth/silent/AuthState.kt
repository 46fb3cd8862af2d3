/*
 * Defines the closed set of silent-auth screen states, each tied to an AuthStateListener.StateType
 * passed to the base constructor, and makes them storable through Parcel2. Every subclass writes
 * its fields in writeToParcel and rebuilds them in its companion CREATOR. Reading must follow
 * exactly the write order, since the stream carries no field names.
 */
package app.auth.silent

import app.auth.VkAuthPhone
import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator

internal sealed class AuthState(val type: AuthStateListener.StateType) : BaseItem() {

    // The state type follows from the subclass, so the base class writes nothing
    override fun writeToParcel(parcel: Parcel2) {
    }

    /**
     * A singleton, so reading from a parcel consumes nothing and returns the same instance.
     */
    object LoadingState : AuthState(AuthStateListener.StateType.LOADING) {
        @JvmField
        val CREATOR: ItemCreator<LoadingState> = object : ItemCreator<LoadingState> {
            override fun createFromParcel(parcel: Parcel2) = LoadingState
            override fun newArray(size: Int) = arrayOfNulls<LoadingState>(size)
        }
    }

    /**
     * Not a data class, so equality is by reference; index is mutable and selects the shown user.
     */
    class LoadedUsersState(
        val users: List<JalsaVelUiInfo>,
        var index: Int,
        val disableTrackState: Boolean = false
    ) : AuthState(AuthStateListener.StateType.LOADED_USERS) {

        /**
         * Throws when index is outside users, for example index 2 with two users.
         */
        val currentUser: JalsaVelUiInfo get() = users[index]

        override fun writeToParcel(parcel: Parcel2) {
            super.writeToParcel(parcel)
            parcel.writeList(users)
            parcel.writeInt(index)
            parcel.writeBoolean(disableTrackState)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<LoadedUsersState> = object : ItemCreator<LoadedUsersState> {
                // Read order is users, index, disableTrackState, matching writeToParcel; a missing
                // list fails on the !! with a NullPointerException.
                override fun createFromParcel(parcel: Parcel2) = LoadedUsersState(
                    users = parcel.readList<JalsaVelUiInfo>(JalsaVelUiInfo::class.java.classLoader)!!,
                    index = parcel.readInt(),
                    disableTrackState = parcel.readBoolean()
                )
                override fun newArray(size: Int) = arrayOfNulls<LoadedUsersState>(size)
            }
        }
    }

    class ProvidedUserState(
        val phone: String,
        val name: String?,
        val photo: String?
    ) : AuthState(AuthStateListener.StateType.PROVIDED_USER) {

        override fun writeToParcel(parcel: Parcel2) {
            super.writeToParcel(parcel)
            parcel.writeString(phone)
            parcel.writeString(name)
            parcel.writeString(photo)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<ProvidedUserState> = object : ItemCreator<ProvidedUserState> {
                // phone must be non-null on reading, while name and photo may come back null.
                override fun createFromParcel(parcel: Parcel2) = ProvidedUserState(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
                override fun newArray(size: Int) = arrayOfNulls<ProvidedUserState>(size)
            }
        }
    }

    /**
     * The state type is derived from isEmailAvailable: true gives ENTER_LOGIN, false gives
     * ENTER_PHONE.
     */
    data class EnterLoginState(
        val phone: VkAuthPhone,
        val force: Boolean,
        val disableTrackState: Boolean = false,
        val isEmailAvailable: Boolean = false,
        val login: String = ""
    ) : AuthState(
        if (isEmailAvailable) {
            AuthStateListener.StateType.ENTER_LOGIN
        } else {
            AuthStateListener.StateType.ENTER_PHONE
        }
    ) {
        override fun writeToParcel(parcel: Parcel2) {
            super.writeToParcel(parcel)
            parcel.writeParcelable(phone)
            parcel.writeBoolean(force)
            // The three booleans are written back to back, so swapping any two here or in CREATOR
            // silently swaps their values without any error.
            parcel.writeBoolean(disableTrackState)
            parcel.writeBoolean(isEmailAvailable)
            parcel.writeString(login)
        }

        // Written by hand so the label reads EnterLogin rather than the class name the data class
        // would print.
        override fun toString(): String {
            return "EnterLogin(phone=$phone, force=$force, disableTrackState=$disableTrackState, " +
                "isEmailAvailable=$isEmailAvailable, login=$login)"
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<EnterLoginState> = object : ItemCreator<EnterLoginState> {
                override fun createFromParcel(parcel: Parcel2) = EnterLoginState(
                    parcel.readParcelable<VkAuthPhone>(VkAuthPhone::class.java.classLoader)!!,
                    parcel.readBoolean(),
                    parcel.readBoolean(),
                    parcel.readBoolean(),
                    parcel.readString()!!
                )
                override fun newArray(size: Int) = arrayOfNulls<EnterLoginState>(size)
            }
        }
    }

    class NoDataState(val userInfo: FastLoginNoNeedData?) : AuthState(AuthStateListener.StateType.NO_DATA) {

        /**
         * Equality and hash depend only on userInfo, so two no-data states with equal or both-null
         * userInfo are equal; a null userInfo hashes to 0.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NoDataState) return false

            if (userInfo != other.userInfo) return false

            return true
        }

        override fun hashCode(): Int {
            return userInfo?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "NoNeedData(userInfo=$userInfo)"
        }

        override fun writeToParcel(parcel: Parcel2) {
            super.writeToParcel(parcel)
            parcel.writeParcelable(userInfo)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<NoDataState> = object : ItemCreator<NoDataState> {
                // userInfo is read without a null check, matching the nullable constructor
                // parameter.
                override fun createFromParcel(parcel: Parcel2) = NoDataState(
                    parcel.readParcelable<FastLoginNoNeedData>(FastLoginNoNeedData::class.java.classLoader)
                )

                override fun newArray(size: Int) = arrayOfNulls<NoDataState>(size)
            }
        }
    }
}
