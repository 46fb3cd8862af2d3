/*
 * Builds the retry footer in code: a message and a button stacked vertically, centred horizontally
 * and padded on every side by one spacing dimension. The button's click handler reads the listener
 * field when the click happens, not when the view is built. A listener set later through
 * setRetryClickListener therefore still takes effect.
 */
package com.vk.lists;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Default error footer of a list: a message and a "retry" button that calls the {@link RetryListener}.
 */
public class RetryViewImpl extends IdentityState {

    private RetryListener listener;

    public RetryViewImpl(Context context) {
        super(context);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        final int spacing = getResources().getDimensionPixelSize(DimenIds.spacingResId);
        content.setPadding(spacing, spacing, spacing, spacing);

        final TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(StringIds.subtitleResId);
        content.addView(message);

        final Button retry = new Button(context);
        retry.setText(StringIds.actionResId);
        retry.setOnClickListener(v -> {
            // A click before any listener is set, or after it is set to null, does nothing.
            if (listener != null)
                listener.onRetry();
        });
        content.addView(retry);
        // The footer takes the full width, and its height wraps the message and the button.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setRetryClickListener(RetryListener listener) {
        this.listener = listener;
    }
}
