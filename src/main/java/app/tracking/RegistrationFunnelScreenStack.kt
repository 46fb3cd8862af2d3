/*
 * Keeps the back stack of registration funnel screens, with the top at the end of an ArrayDeque.
 * Screens can be flagged as skipped on the way back, which affects both the back target and how
 * push matches an earlier entry. Pushing or resetting to a screen that is already in the stack
 * drops every entry above it rather than adding a duplicate. The stack and each entry can be
 * written to a Parcel2 and read back through their CREATORs.
 */
package app.tracking

import app.util.AppLog
import stats.AuthSupportType
import serialize.Parcel2

class RegistrationFunnelScreenStack private constructor(private val screens: ArrayDeque<RegistrationFunnelScreen>) : Parcel2.BaseItem() {

    constructor() : this(ArrayDeque())

    val currentScreen: AuthSupportType?
        get() = screens.lastOrNull()?.screen

    /**
     * Ignores the top (current) entry and walks downward to the first entry not flagged skippable;
     * for [A, B(skip), C] this returns A. Fewer than two entries yield null.
     */
    val lastNonSkippableScreen: AuthSupportType?
        get() {
            if (screens.size < 2) {
                return null
            } else {
                for (i in screens.size - 2 downTo 0) {
                    val screen = screens.getOrNull(i)
                    if (screen != null && !screen.skipWhenReturningBack) {
                        return screen.screen
                    }
                }
            }
            return null
        }

    /**
     * Marks the latest entry whose screen is the same instance as the argument; entries are
     * immutable, so the match is replaced by a flagged copy.
     */
    fun markScreenSkippable(screen: AuthSupportType?) {
        if (screen != null) {
            var index = -1
            val iterator = screens.listIterator(screens.size)
            while (iterator.hasPrevious()) {
                if (iterator.previous().screen === screen) {
                    // After previous(), nextIndex() equals the index of the element just returned.
                    index = iterator.nextIndex()
                    break
                }
            }
            // A match at index 0 also ends up in the log branch, so the bottom entry is never
            // flagged.
            if (index > 0) {
                screens[index] = screens[index].copy(skipWhenReturningBack = true)
            } else {
                AppLog.logDebugTagged("[RegistrationFunnelScreenStack] markScreenSkippable: trying to update unknown screen $screen in stack $screens")
            }
        } else {
            AppLog.logWarning("[RegistrationFunnelScreenStack] markScreenSkippable: trying to update a null screen $screens")
        }
    }

    fun popScreen(): AuthSupportType? {
        return screens.removeLastOrNull()?.screen
    }

    fun clear() {
        screens.clear()
    }

    /**
     * With the last entry equal to screen, removes everything above it; [A, B, C, D] reset to B
     * removes D and C, leaving [A, B]. If screen is absent, the top entry is replaced by screen
     * instead.
     */
    fun resetToOrReplaceLast(screen: AuthSupportType) {
        var index = -1
        val iterator = screens.listIterator(screens.size)
        while (iterator.hasPrevious()) {
            if (iterator.previous().screen == screen) {
                index = iterator.nextIndex()
                break
            }
        }
        if (index == -1) {
            AppLog.logDebugTagged("[RegistrationFunnelScreenStack] resetToOrReplaceLast: there isn't screen $screen in stack $screens")
            // Pops before pushing so the new screen takes the old top's place; an empty stack
            // simply receives it.
            screens.removeLastOrNull()
            push(screen)
        } else {
            // Counts the entries from the match to the top, the match included; above 2, more than
            // one screen is dropped, which is only logged.
            val distance = screens.size - index
            if (distance > 2) {
                AppLog.logDebugTagged("[RegistrationFunnelScreenStack] resetToOrReplaceLast: too many intermediate screens screen = $screen stack = $screens")
            }
            // The range end is read once, before any removal, so the loop removes exactly size
            // minus index minus one entries.
            for (i in index + 1 until screens.size) {
                screens.removeLastOrNull()
            }
        }
    }

    /**
     * Does nothing for null or when the top is already this same instance. An earlier entry equal
     * to screen that is not skippable means returning: [A, B, C] push A leaves [A]. Skippable
     * entries never match, so [A, B(skip), C] push B gives [A, B(skip), C, B].
     */
    fun push(screen: AuthSupportType?, skipWhenReturningBack: Boolean = false) {
        if (screen != null && currentScreen !== screen) {
            var index = -1
            val iterator = screens.listIterator(screens.size)
            while (iterator.hasPrevious()) {
                val item = iterator.previous()
                if (item.screen == screen && !item.skipWhenReturningBack) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index == -1) {
                screens.add(RegistrationFunnelScreen(screen, skipWhenReturningBack))
            } else {
                for (i in index + 1 until screens.size) {
                    screens.removeLastOrNull()
                }
            }
        }
    }

    override fun writeToParcel(s: Parcel2) {
        // The entry list is the only state written; CREATOR below reads it back in the same form.
        s.writeItemList(screens)
    }

    data class RegistrationFunnelScreen(val screen: AuthSupportType,
                                         val skipWhenReturningBack: Boolean) : Parcel2.BaseItem() {
        override fun writeToParcel(s: Parcel2) {
            // Stored by ordinal, so reordering AuthSupportType constants changes which screen
            // parceled data decodes to.
            s.writeInt(screen.ordinal)
            s.writeBoolean(skipWhenReturningBack)
        }

        companion object {
            @JvmField
            val CREATOR: Parcel2.ItemCreator<RegistrationFunnelScreen> = object : Parcel2.ItemCreator<RegistrationFunnelScreen> {
                override fun create(s: Parcel2): RegistrationFunnelScreen =
                        RegistrationFunnelScreen(enumValues<AuthSupportType>()[s.readInt()], s.readBoolean())

                override fun newArray(size: Int): Array<RegistrationFunnelScreen?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<RegistrationFunnelScreenStack> = object : Parcel2.ItemCreator<RegistrationFunnelScreenStack> {
            override fun create(s: Parcel2): RegistrationFunnelScreenStack {
                val classLoader = RegistrationFunnelScreen::class.java.classLoader!!
                // Throws if the parcel yields no list, because of the !!.
                val list = s.readItemList<RegistrationFunnelScreen>(classLoader)!!
                return RegistrationFunnelScreenStack(ArrayDeque(list))
            }

            override fun newArray(size: Int): Array<RegistrationFunnelScreenStack?> = arrayOfNulls(size)
        }
    }

}
