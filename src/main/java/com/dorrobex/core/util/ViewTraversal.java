package com.dorrobex.core.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewTraversal {

    private ViewTraversal() {
    }

    /**
     * Visits every view below the group, at any depth, that is an instance of the visitor's class.
     */
    public static void forEach(ViewGroup group, Visitor visitor) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (visitor.type.isInstance(child)) {
                visitor.visit(child);
            }
            if (child instanceof ViewGroup) {
                forEach((ViewGroup) child, visitor);
            }
        }
    }

    public abstract static class Visitor {

        private final Class<?> type;

        public Visitor(Class<?> type) {
            this.type = type;
        }

        public abstract void visit(View view);
    }

}
