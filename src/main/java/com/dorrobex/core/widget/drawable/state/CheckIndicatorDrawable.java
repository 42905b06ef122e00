package com.dorrobex.core.widget.drawable.state;

import android.graphics.drawable.GradientDrawable;

/**
 * The indicator shown while a button is checked: a filled dot in the indicator colour.
 */
public class CheckIndicatorDrawable extends GradientDrawable {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    public CheckIndicatorDrawable() {
        setShape(OVAL);
        setColor(DEFAULT_COLOR);
    }

    public void setRadioColor(int color) {
        setColor(color);
    }

    public void setCheckboxColor(int color) {
        setColor(color);
    }

}
