package com.dorrobex.core.widget;

import android.view.View;

import com.dorrobex.core.event.EventEmitter;
import com.dorrobex.core.model.Orientation;

/**
 * What the engine attaches to a view it creates: the element's name, its orientation and the
 * emitter of its events. It is kept as the view's tag; each is null until the engine sets it.
 */
public class ViewData {

    private String name;
    private Orientation orientation;
    private EventEmitter emitter;

    private static ViewData of(View view) {
        Object tag = view.getTag();
        return tag instanceof ViewData ? (ViewData) tag : null;
    }

    private static ViewData attach(View view) {
        ViewData data = of(view);
        if (data == null) {
            data = new ViewData();
            view.setTag(data);
        }
        return data;
    }

    public static String getName(View view) {
        ViewData data = of(view);
        return data == null ? null : data.name;
    }

    public static void setName(View view, String name) {
        attach(view).name = name;
    }

    public static Orientation getOrientation(View view) {
        ViewData data = of(view);
        return data == null ? null : data.orientation;
    }

    public static void setOrientation(View view, Orientation orientation) {
        attach(view).orientation = orientation;
    }

    public static EventEmitter getEmitter(View view) {
        ViewData data = of(view);
        return data == null ? null : data.emitter;
    }

    public static void setEmitter(View view, EventEmitter emitter) {
        attach(view).emitter = emitter;
    }

}
