/*
 * Holds three compile-time int constants, inlined wherever code references them.
 */
package app.resources;

public final class ResourceIds5 {
    public static final int firstResId = 2131952603;
    public static final int secondResId = 2131952620;
    public static final int thirdResId = 2131952623;
}
