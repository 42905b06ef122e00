package com.dorrobex.core.widget.drawable;

import android.graphics.drawable.GradientDrawable;

import com.dorrobex.core.widget.drawable.state.CheckIndicatorDrawable;
import com.dorrobex.core.widget.drawable.state.StateDrawable;

/**
 * Makes the engine's indicator backgrounds, by style type.
 */
public final class BackgroundFactory {

    private static final int STYLE_RADIO = 5;

    private static final int RING_COLOR = 0xFF757575;
    private static final int RING_WIDTH = 4;

    private BackgroundFactory() {
    }

    /**
     * Style 5, the radio: a dot when checked and a plain ring when not. Null for other styles.
     */
    public static StateDrawable create(int style) {
        if (style != STYLE_RADIO) {
            return null;
        }
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(RING_WIDTH, RING_COLOR);
        StateDrawable background = new StateDrawable();
        background.updateState(android.R.attr.state_checked, new CheckIndicatorDrawable());
        background.updateState(-android.R.attr.state_checked, ring);
        return background;
    }

}
