package com.dorrobex.core.widget.component.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorrobex.core.widget.component.form.FormField;

/**
 * A linear layout whose children make up one form field.
 */
public abstract class ContainerView extends LinearLayout implements FormField {

    public ContainerView(Context context) {
        super(context);
    }

}
