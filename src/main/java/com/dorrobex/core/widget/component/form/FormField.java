package com.dorrobex.core.widget.component.form;

import com.dorrobex.core.widget.data.FormEntry;

public interface FormField {

    /**
     * What the field submits, or null when it submits nothing.
     */
    FormEntry getEntry();

    void reset();

}
