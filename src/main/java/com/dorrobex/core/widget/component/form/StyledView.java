package com.dorrobex.core.widget.component.form;

public interface StyledView {

    /**
     * The engine's style of the view's indicator; 1 is the check box.
     */
    int getStyleType();

}
