package com.vk.lists;

import androidx.annotation.UiThread;

/**
 * Слушатель на нажатие кнопки "повторить"
 */
public interface RetryListener {

    /**
     * Метод будет вызван при нажатии на кнопку "повторить"
     */
    @UiThread
    void onRetry();
}
