package com.vk.lists;

/**
 * Holder of resource ids used by the list views
 */
public final class DimenIds {

    /**
     * Dimension resource id consulted by list views for spacing.
     */
    public static final int spacingResId = 2131165358;

}
