package com.dorrobex.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An element's attributes, kept in the order they were given.
 */
public class Attributes {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Attributes put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * The attribute as text, or null when it is absent.
     */
    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Set<String> keys() {
        return values.keySet();
    }

}
