package com.vk.lists;

/**
 * Layout manager extension that reports its first visible position itself
 */
public interface FriendsUseApp {

    /**
     * @return first position
     */
    int getFirstPosition();
}
