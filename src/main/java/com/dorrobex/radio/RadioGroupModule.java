/*
 * Provides the "radio-group" element. createView builds a RadioGroupView, and bindEvent routes the
 * "change" target to a listener installed on the group, sending every other target to
 * ElementModule. On each pick the listener emits a "change" event that carries the picked button's
 * value tag and, when set, the group's orientation.
 */
package com.dorrobex.radio;

import android.view.View;
import android.widget.CompoundButton;

import cn.aibrick.zhegao.R;

import com.dorrobex.core.Attributes;
import com.dorrobex.core.UIContext;
import com.dorrobex.core.event.EventEmitter;
import com.dorrobex.core.model.Orientation;
import com.dorrobex.core.widget.ElementModule;
import com.dorrobex.core.widget.ViewData;
import com.dorrobex.core.widget.data.EventData;

public class RadioGroupModule extends ElementModule {

    public RadioGroupModule(UIContext context) {
        super(context);
    }

    @Override
    public View createView(Attributes attrs) {
        return createRadioGroup(attrs);
    }

    @Override
    public String getName() {
        return "radio-group";
    }

    protected void bindChange(final RadioGroupView view, String event, boolean enabled) {
        // The group keeps a single listener, so binding with enabled false installs null and
        // clears any listener bound before.
        RadioGroupView.OnRadioCheckedChangeListener listener = null;
        if (enabled) {
            listener = new RadioGroupView.OnRadioCheckedChangeListener() {
                @Override
                public void onRadioChecked(RadioGroupView group, CompoundButton button) {
                    // The emitter is looked up on every pick, so nothing is emitted while the
                    // group has none.
                    EventEmitter emitter = getEmitter(group);
                    if (emitter != null) {
                        // The tag is the one CompoundButtonModule.applyValue stores. A missing tag
                        // is sent as an empty string here, whereas getEntry falls back to "on".
                        String value = (String) button.getTag(R.dimen.notification_action_icon_size);
                        if (value == null) {
                            value = "";
                        }
                        EventData ret = new EventData();
                        ret.put("value", value);
                        Orientation orientation = ViewData.getOrientation(group);
                        if (orientation != null) {
                            ret.setOrientation(orientation);
                        }
                        emitter.emit("change", ret);
                    }
                }
            };
        }
        view.setOnRadioCheckedChangeListener(listener);
    }

    @Override
    public void bindEvent(String event, View view, String target, boolean enabled) {
        // The cast expects a view built by createView.
        bindGroupEvent(event, (RadioGroupView) view, target, enabled);
    }

    public void bindGroupEvent(String event, RadioGroupView view, String target, boolean enabled) {
        // Routing depends only on target, so a "change" target is handled here whatever the event
        // argument is.
        if ("change".equals(target)) {
            bindChange(view, target, enabled);
            return;
        }
        super.bindEvent(event, view, target, enabled);
    }

    public RadioGroupView createRadioGroup(Attributes attrs) {
        return new RadioGroupView(getContext());
    }

}
