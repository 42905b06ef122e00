package com.dorrobex.core.widget.drawable.state;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one drawable per state. A state is a state attribute such as
 * android.R.attr.state_checked, or its negation for "not in that state"; the first state that
 * matches the view's state, in the order they were given, is shown.
 */
public class StateDrawable extends Drawable {

    private final Map<Integer, Drawable> drawables = new LinkedHashMap<>();
    private Drawable current;

    public Drawable getStateDrawable(int state) {
        return drawables.get(state);
    }

    /**
     * Shows the drawable for the state from now on, and returns the drawable to set as background.
     */
    public Drawable updateState(int state, Drawable drawable) {
        drawable.setBounds(getBounds());
        drawables.put(state, drawable);
        pickCurrent(getState());
        invalidateSelf();
        return this;
    }

    private boolean pickCurrent(int[] stateSet) {
        Drawable next = null;
        for (Map.Entry<Integer, Drawable> entry : drawables.entrySet()) {
            if (matches(entry.getKey(), stateSet)) {
                next = entry.getValue();
                break;
            }
        }
        boolean changed = next != current;
        current = next;
        return changed;
    }

    private static boolean matches(int state, int[] stateSet) {
        int attr = Math.abs(state);
        for (int s : stateSet) {
            if (s == attr) {
                return state > 0;
            }
        }
        return state < 0;
    }

    @Override
    public Drawable getCurrent() {
        return current;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return pickCurrent(stateSet);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable drawable : drawables.values()) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : drawables.values()) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables.values()) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
