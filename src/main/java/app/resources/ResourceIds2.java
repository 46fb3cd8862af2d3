/*
 * Holds two compile-time int constants, inlined wherever code references them.
 */
package app.resources;

public final class ResourceIds2 {
    public static final int firstResId = 2131362168;
    public static final int secondResId = 2131362237;
}
