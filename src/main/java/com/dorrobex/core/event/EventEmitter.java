package com.dorrobex.core.event;

import com.dorrobex.core.widget.data.EventData;

/**
 * Where a view's events go; the engine gives one to each view it binds events on.
 */
public interface EventEmitter {

    void emit(String event, EventData data);

}
