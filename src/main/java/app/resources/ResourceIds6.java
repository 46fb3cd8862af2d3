/*
 * Holds one compile-time int constant, inlined wherever code references it.
 */
package app.resources;

public final class ResourceIds6 {
    public static final int resId = 2132082698;
}
