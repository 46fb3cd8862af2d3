/*
 * An abstract FrameLayout base for error footers; subclasses wire a RetryListener to their own
 * retry control.
 */
package com.vk.lists;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view with a "retry" action (the error footer of a list)
 */
public abstract class IdentityState extends FrameLayout {

    public IdentityState(Context context) {
        super(context);
    }

    public abstract void setRetryClickListener(RetryListener listener);
}
