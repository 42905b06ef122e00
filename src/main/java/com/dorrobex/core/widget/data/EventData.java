package com.dorrobex.core.widget.data;

import com.dorrobex.core.model.Orientation;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The fields of one event, in the order they were put.
 */
public class EventData extends LinkedHashMap<String, Object> {

    public void setOrientation(Orientation orientation) {
        put("orientation", orientation.name().toLowerCase(Locale.ROOT));
    }

}
