package com.vk.lists

/**
 * Builds the helper bound to this view and starts loading.
 */
fun PaginationHelper.Builder.attachTo(view: BasePaginatedView): PaginationHelper = build(view)
