package com.dorrobex.core.support;

/**
 * An attribute value that is not in the form its parser takes.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }

}
