/*
 * Robolectric shadow whose static factories return a new, empty Java-only map or array on each
 * call in place of Arguments' own.
 */
package testkit

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * React Native's maps for JS are native (WritableNativeMap needs fbjni, built for Android only), so on the JVM
 * `Arguments.createMap`/`createArray` give React Native's plain Java maps. Set for every test in
 * robolectric.properties.
 */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()

        @JvmStatic @Implementation
        fun createArray(): WritableArray = JavaOnlyArray()
    }
}
