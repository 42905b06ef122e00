package com.deepe.common.text;

/**
 * Stand-in for the engine's common text library, which no registry serves.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
