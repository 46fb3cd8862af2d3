/*
 * Holds one compile-time int constant, inlined wherever code references it.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;

import androidx.annotation.NonNull;

public class TintedDrawable extends Drawable implements Callback {
    private Drawable drawable;
    private ColorStateList tintList;

    public TintedDrawable(Drawable drawable, int i) {
        // A single entry with an empty state set matches every state, so color i applies always.
        this(drawable, new ColorStateList(new int[][]{new int[0]}, new int[]{i}));
    }

    public TintedDrawable(Drawable drawable, ColorStateList colorStateList) {
        // Mutating first keeps the filter and alpha set here from leaking into other drawables
        // that share its constant state.
        this.drawable = drawable.mutate();
        this.drawable.setCallback(this);
        this.tintList = colorStateList;
        onStateChange(new int[0]);
    }

    public void draw(@NonNull Canvas canvas) {
        this.drawable.draw(canvas);
    }

    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public int getOpacity() {
        return this.drawable.getOpacity();
    }

    public void invalidateDrawable(@NonNull Drawable drawable) {
        invalidateSelf();
    }

    public boolean isStateful() {
        // Only the tint list decides this, so a non-stateful list means the framework may never
        // deliver state changes.
        return this.tintList.isStateful();
    }

    private int selectedAlpha = 255;
    private int alpha = 255;

    protected boolean onStateChange(int[] iArr) {
        super.onStateChange(iArr);
        // Falls back to the list's default color when no entry matches the given states.
        int color = tintList.getColorForState(iArr, tintList.getDefaultColor());
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        boolean selected = false;
        for (int i : iArr) {
            if (i == android.R.attr.state_selected) {
                selected = true;
                break;
            }
        }

        drawable.setState(iArr);
        drawable.setAlpha(selected ? selectedAlpha : alpha);

        // Always reports a change, so callers redraw even if the color stayed the same.
        return true;
    }

    public void scheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable, long j) {
        scheduleSelf(runnable, j);
    }

    public void setAlpha(int i) {
        selectedAlpha = i;
        alpha = i;
        this.drawable.setAlpha(i);
    }

    public void setBounds(int i, int i2, int i3, int i4) {
        super.setBounds(i, i2, i3, i4);
        this.drawable.setBounds(i, i2, i3, i4);
    }

    /**
     * External filters are dropped, and only onStateChange sets the wrapped drawable's filter.
     */
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void unscheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
