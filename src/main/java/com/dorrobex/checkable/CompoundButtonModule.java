/*
 * Turns markup attributes into state on a compound button. applyAttributes sends each attribute
 * key to one handler. The handlers set the checked state, tint the check indicator, load an icon
 * for each check state into the view's StateDrawable background, or store a value string for form
 * submission. The handlers share state through two view tags: the last applied checked value and
 * the value string. They also share the background drawable, which the view itself must create, as
 * RadioButtonView does. Icons arrive asynchronously, so the background can change after
 * applyAttributes has returned.
 */
package com.dorrobex.checkable;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import cn.aibrick.zhegao.R;

import com.dorrobex.core.Attributes;
import com.dorrobex.core.UIContext;
import com.dorrobex.core.image.ImageCallback;
import com.dorrobex.core.support.ColorUtils;
import com.dorrobex.core.support.FormatException;
import com.dorrobex.core.widget.component.base.ViewModule;
import com.dorrobex.core.widget.component.form.StyledView;
import com.dorrobex.core.widget.drawable.state.CheckIndicatorDrawable;
import com.dorrobex.core.widget.drawable.state.StateDrawable;
import com.deepe.common.convert.TypeConverter;
import com.deepe.common.resource.ResourceLocation;
import com.deepe.common.text.Strings;

public class CompoundButtonModule<T extends CompoundButton> extends ViewModule<T> {

    public CompoundButtonModule(UIContext context) {
        super(context);
    }

    /**
     * Swaps in the drawable that updateState returns for the given state. A view whose background
     * is null is left untouched.
     */
    private void setStateDrawable(final T view, int state, Drawable drawable) {
        StateDrawable style = getStateBackground(view);
        if (style != null) {
            view.setBackground(style.updateState(state, drawable));
        }
    }

    /**
     * The loaded drawable reaches setStateDrawable only when the image loader calls back, so the
     * background for that state may still be the old one right after this returns.
     */
    private void loadStateIcon(final T view, final int state, String icon) {
        ResourceLocation location = ResourceLocation.parse(icon);
        getUIContext().getImageLoader().load(location, new ImageCallback() {
            @Override
            public void onImageLoaded(Drawable icon) {
                setStateDrawable(view, state, icon);
            }
        });
    }

    private StateDrawable getStateBackground(View view) {
        return (StateDrawable) view.getBackground();
    }

    private void applyChecked(T view, Attributes attrs) {
        Boolean next = TypeConverter.toBoolean(attrs.get("checked"));
        // Last applied checked state is kept as a view tag, so unchanged values are skipped
        Boolean checked = (Boolean) view.getTag(R.dimen.notification_action_text_size);
        // With no tag yet, the value is always applied. For example, tag true and attribute true
        // skips setChecked, while tag true and attribute false unchecks the button and stores
        // false.
        if (checked == null || checked.booleanValue() != next.booleanValue()) {
            view.setChecked(next);
            view.setTag(R.dimen.notification_action_text_size, next);
        }
    }

    /**
     * A color that fails to parse prints its stack trace and changes nothing. The color is applied
     * only when the background is a StateDrawable whose checked-state drawable is a
     * CheckIndicatorDrawable.
     */
    private void applyColor(T view, Attributes attrs) {
        String colorValue = attrs.getString("color");
        int color;
        try {
            color = ColorUtils.parseColor(colorValue);
        } catch (FormatException e) {
            e.printStackTrace();
            return;
        }
        StateDrawable style = getStateBackground(view);
        if (style != null) {
            Drawable drawable = style.getStateDrawable(android.R.attr.state_checked);
            if (drawable != null) {
                if (drawable instanceof CheckIndicatorDrawable) {
                    // Only style type 1 gets the checkbox color. Every other view, including
                    // RadioButtonView with type 5 and views that aren't StyledView, gets the radio
                    // color.
                    boolean isCheckBox = view instanceof StyledView && ((StyledView) view).getStyleType() == 1;
                    CheckIndicatorDrawable indicator = (CheckIndicatorDrawable) drawable;
                    if (isCheckBox) {
                        indicator.setCheckboxColor(color);
                    } else {
                        indicator.setRadioColor(color);
                    }
                }
            }
        }
    }

    private void applyIcon(T view, Attributes attrs) {
        String icon = attrs.getString("icon");
        if (icon != null) {
            // In Android state lists a negative state attribute means "not in this state", so this
            // icon is shown while the button is unchecked.
            loadStateIcon(view, -android.R.attr.state_checked, icon);
        }
    }

    private void applySelectedIcon(T view, Attributes attrs) {
        String icon = attrs.getString("selectedIcon");
        if (icon != null) {
            loadStateIcon(view, android.R.attr.state_checked, icon);
        }
    }

    private void applyValue(T view, Attributes attrs) {
        String value = attrs.getString("value");
        // An empty value is stored as an empty string, which both getEntry methods submit as is.
        // Their "on" fallback applies only when no tag was ever set.
        view.setTag(R.dimen.notification_action_icon_size, Strings.isEmpty(value) ? "" : value);
    }

    @Override
    public Object getProperty(T view, String propName) {
        // Read from the live view, not from the tag, so the result reflects user taps as well as
        // the attribute.
        if ("checked".equals(propName)) {
            return view.isChecked();
        }
        return super.getProperty(view, propName);
    }

    @Override
    public void applyAttributes(T view, Attributes attrs) {
        // Keys are handled one at a time in the order attrs.keys() yields them.
        for (String propName : attrs.keys()) {
            applyAttribute(propName, attrs, view);
        }
    }

    public void applyAttribute(String propName, Attributes attrs, T view) {
        // Keys without a case here are ignored silently.
        switch (propName) {
            case "checked":
                applyChecked(view, attrs);
                break;
            case "color":
                applyColor(view, attrs);
                break;
            case "icon":
                applyIcon(view, attrs);
                break;
            case "selectedIcon":
                applySelectedIcon(view, attrs);
                break;
            case "value":
                applyValue(view, attrs);
                break;
        }
    }

}
