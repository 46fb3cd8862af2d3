package app.catalog

import app.base.CatalogButton
import yg.c_2

/**
 * Card panel payload; title and background colors are required, subtitle, arrow colors and button
 * may be absent.
 */
data class AppsDaldenixCatalogItemPayloadCardPanel(
    @c_2("title")
    val title: AppsDaldenixCatalogItemText,

    @c_2("background_color")
    val backgroundColor: List<String>,

    @c_2("subtitle")
    val subtitle: AppsDaldenixCatalogItemText?,

    @c_2("arrow_color")
    val arrowColor: List<String>?,

    @c_2("button")
    val button: CatalogButton?
)
