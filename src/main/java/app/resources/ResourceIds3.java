/*
 * Holds one compile-time int constant, inlined wherever code references it.
 */
package app.resources;

public final class ResourceIds3 {
    public static final int resId = 2131558584;
}
