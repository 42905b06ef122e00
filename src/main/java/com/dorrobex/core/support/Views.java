package com.dorrobex.core.support;

import android.view.View;

public final class Views {

    private Views() {
    }

    /**
     * Readies a view the engine creates: a view without an id gets a generated one, so it can be
     * found by id before it is added anywhere.
     */
    public static void prepare(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

}
