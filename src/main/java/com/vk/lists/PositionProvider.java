package com.vk.lists;

/**
 * Layout manager extension that reports a position itself
 */
public interface PositionProvider {

    /**
     * @return position
     */
    int getPosition();
}
