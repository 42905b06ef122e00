package com.dorrobex.core.widget.component.base;

import android.view.View;

import com.dorrobex.core.Attributes;
import com.dorrobex.core.UIContext;

/**
 * Applies an element's attributes to its view and reads its properties back.
 */
public abstract class ViewModule<T extends View> {

    private final UIContext uiContext;

    public ViewModule(UIContext context) {
        this.uiContext = context;
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    /**
     * Null for a property this module does not know.
     */
    public Object getProperty(T view, String propName) {
        return null;
    }

    public abstract void applyAttributes(T view, Attributes attrs);

}
