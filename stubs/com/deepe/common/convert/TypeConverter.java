package com.deepe.common.convert;

/**
 * Stand-in for the engine's common conversion library, which no registry serves.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    /** A Boolean as it is; anything else by its text, "true" (any case) or false. */
    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }
}
