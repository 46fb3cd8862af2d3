/*
 * A text footer, centred and padded on every side by the shared spacing dimension, whose text is
 * replaced through setTitle.
 */
package com.vk.lists;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Footer of a list that shows one title
 */
public class TitledView extends AppCompatTextView {

    public TitledView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        final int spacing = getResources().getDimensionPixelSize(DimenIds.spacingResId);
        setPadding(spacing, spacing, spacing, spacing);
    }

    /**
     * Takes a string resource id rather than text, and setText resolves it.
     */
    public void setTitle(@StringRes int titleResId) {
        setText(titleResId);
    }
}
