/*
 * The direction a view lays out; events report it lower-cased.
 */
package com.dorrobex.core.model;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
