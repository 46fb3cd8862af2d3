package com.vk.lists;

/**
 * Source of list items
 */
interface ListSource {

}
