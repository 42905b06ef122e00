package com.dorrobex.core.widget.data;

/**
 * One name=value pair that a form field submits.
 */
public class FormEntry {

    private final String key;
    private final String value;

    public FormEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

}
