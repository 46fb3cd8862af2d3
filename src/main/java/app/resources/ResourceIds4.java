/*
 * Holds two compile-time int constants, inlined wherever code references them.
 */
package app.resources;

public final class ResourceIds4 {
    public static final int firstResId = 2131886538;
    public static final int secondResId = 2131886774;
}
