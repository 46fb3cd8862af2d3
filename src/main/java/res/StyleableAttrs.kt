/*
 * Pairs each styleable array with its attribute indexes, so a view can read its XML attributes
 * from the TypedArray obtained with that array.
 */
package res

/**
 * Styleables of VkAuthTintTextView and VkMigrationItemView.
 */
object StyleableAttrs {
    @JvmField
    val VkAuthTintTextView: IntArray = R.styleable.VkAuthTintTextView
    /**
     * Each constant below is an index into VkAuthTintTextView and is valid only for a TypedArray
     * obtained with that array.
     */
    const val allTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawable_tint
    const val baseTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawable_base_tint
    const val startFallbackAttr = R.styleable.VkAuthTintTextView_vk_drawableLeft_tint
    const val startTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawableStart_tint
    const val topTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawableTop_tint
    const val endFallbackAttr = R.styleable.VkAuthTintTextView_vk_drawableRight_tint
    const val endTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawableEnd_tint
    const val bottomTintColorAttr = R.styleable.VkAuthTintTextView_vk_drawableBottom_tint
    const val tintModeAttr = R.styleable.VkAuthTintTextView_vk_drawable_tint_mode

    @JvmField
    val VkMigrationItemView: IntArray = R.styleable.VkMigrationItemView
    /**
     * These two indexes belong to VkMigrationItemView and mean nothing against the other array.
     */
    const val VkMigrationItemView_icon = R.styleable.VkMigrationItemView_icon
    const val VkMigrationItemView_text = R.styleable.VkMigrationItemView_text
}
