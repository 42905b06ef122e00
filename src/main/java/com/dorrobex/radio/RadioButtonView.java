/*
 * A radio button that draws its look through a StateDrawable background instead of the stock
 * button drawable, and takes part in forms by submitting its name and value tag while checked. Its
 * style type 5 makes CompoundButtonModule color its indicator with the radio color.
 */
package com.dorrobex.radio;

import android.content.Context;
import android.widget.RadioButton;

import cn.aibrick.zhegao.R;

import com.dorrobex.core.support.Views;
import com.dorrobex.core.widget.ViewData;
import com.dorrobex.core.widget.component.form.FormField;
import com.dorrobex.core.widget.component.form.StyledView;
import com.dorrobex.core.widget.data.FormEntry;
import com.dorrobex.core.widget.drawable.BackgroundFactory;
import com.dorrobex.core.widget.drawable.state.StateDrawable;

public class RadioButtonView extends RadioButton implements StyledView, FormField {

    private StateDrawable styleDrawable;

    public RadioButtonView(Context context) {
        super(context);
        Views.prepare(this);
        // Removing the stock button drawable leaves the background as the only visual. The
        // background is the drawable that CompoundButtonModule updates for icons and color.
        setButtonDrawable(null);
        styleDrawable = BackgroundFactory.create(5);
        setBackground(styleDrawable);
    }

    @Override
    public int getStyleType() {
        return 5;
    }

    @Override
    public FormEntry getEntry() {
        // A button with no name is not a form field, so it submits nothing whatever its state.
        String key = ViewData.getName(this);
        if (key == null) {
            return null;
        }
        // An unchecked button submits nothing. A checked one submits its value tag, or "on"
        // without one.
        if (!isChecked()) {
            return null;
        }
        String value = (String) getTag(R.dimen.notification_action_icon_size);
        if (value == null) {
            value = "on";
        }
        return new FormEntry(key, value);
    }

    @Override
    public void reset() {
        // Only the check state is cleared. The value tag stays for the next submission.
        setChecked(false);
    }

    @Override
    public String toString() {
        return "[radio]";
    }

}
