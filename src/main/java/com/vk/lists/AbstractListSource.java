package com.vk.lists;

/**
 * Базовый класс для {@link ListSource}
 */
abstract class AbstractListSource implements ListSource {

}
