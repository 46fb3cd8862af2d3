/*
 * Each constant holds a fixed lowercase string, and getValue returns it; for example, COPY_LINK
 * gives copy_link.
 */
package com.vk.superapp.navigation.data

/**
 * Where a mini app's content was shared to; the value is the name the mini app gets back.
 */
enum class AppShareType(private val value: String) {
    MESSAGE("message"),
    QR("qr"),
    OTHER("other"),
    COPY_LINK("copy_link"),
    STORY("story"),
    POST("post"),
    CREATE_CHAT("create_chat"),
    WALL("wall");

    fun getValue(): String = value
}
