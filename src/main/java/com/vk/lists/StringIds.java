package com.vk.lists;

/**
 * Holder of string resource ids used by the list views
 */
public final class StringIds {

    /**
     * String resource ids consulted by list views; titleResId is the default footer title.
     */
    public static final int titleResId = 2131886260;
    public static final int subtitleResId = 2131886261;
    public static final int actionResId = 2131886726;

}
