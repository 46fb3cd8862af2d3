package com.vk.core.ui.bottomsheet.internal

/**
 * A snap strategy that also decides whether the sheet skips its collapsed stop.
 */
abstract class ContentSnapStrategy : SheetSnapStrategy() {

    /** True when the sheet goes from expanded straight to hidden, without the collapsed stop. */
    open fun shouldSkipCollapsed(): Boolean = false
}
