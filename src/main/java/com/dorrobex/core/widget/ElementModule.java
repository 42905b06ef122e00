package com.dorrobex.core.widget;

import android.content.Context;
import android.view.View;

import com.dorrobex.core.Attributes;
import com.dorrobex.core.UIContext;
import com.dorrobex.core.event.EventEmitter;
import com.dorrobex.core.widget.data.EventData;

/**
 * Creates the view of one kind of element and binds the events scripts ask for on it.
 */
public abstract class ElementModule {

    private final UIContext uiContext;

    public ElementModule(UIContext context) {
        this.uiContext = context;
    }

    public Context getContext() {
        return uiContext.getContext();
    }

    public abstract View createView(Attributes attrs);

    /**
     * The element's tag name in the markup.
     */
    public abstract String getName();

    public EventEmitter getEmitter(View view) {
        return ViewData.getEmitter(view);
    }

    /**
     * Binds the "click" target: while enabled, each click is emitted as "click" through the view's
     * emitter; when not, the click listener is removed.
     */
    public void bindEvent(String event, View view, String target, boolean enabled) {
        if (!"click".equals(target)) {
            return;
        }
        View.OnClickListener listener = null;
        if (enabled) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventEmitter emitter = getEmitter(v);
                    if (emitter != null) {
                        emitter.emit("click", new EventData());
                    }
                }
            };
        }
        view.setOnClickListener(listener);
    }

}
