package com.dorrobex.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.dorrobex.checkable.CompoundButtonModule;
import com.dorrobex.core.Attributes;
import com.dorrobex.core.UIContext;
import com.dorrobex.core.model.Orientation;
import com.dorrobex.core.widget.ViewData;
import com.dorrobex.core.widget.drawable.state.CheckIndicatorDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the markup engine for the radio components, under Robolectric: a radio-group made by
 * RadioGroupModule, with a name, an orientation and an emitter that prints its events, three
 * radios whose attributes go through CompoundButtonModule, "change" bound, one radio clicked;
 * then it prints the form entries, the radios' "checked" property, and the entries after reset.
 *
 * Run: mvn -q test -Dtest=RadioGroupExample
 */
@RunWith(RobolectricTestRunner.class)
public class RadioGroupExample {

    static final String NAME = "size";

    Activity activity;
    RadioGroupModule groupModule;
    CompoundButtonModule<RadioButtonView> radioModule;
    RadioGroupView group;
    final List<String> events = new ArrayList<>();

    /** Starts the host: the group shown in an activity, its events printed and kept. */
    void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIContext ui = new UIContext(activity);
        groupModule = new RadioGroupModule(ui);
        radioModule = new CompoundButtonModule<>(ui);
        group = (RadioGroupView) groupModule.createView(new Attributes());
        ViewData.setName(group, NAME);
        ViewData.setOrientation(group, Orientation.HORIZONTAL);
        ViewData.setEmitter(group, (event, data) -> {
            events.add(event + " " + data);
            System.out.println("  [emit] " + event + " " + data);
        });
        activity.setContentView(group);
    }

    /** A radio named like the group, with the given attributes applied, not yet added. */
    RadioButtonView radio(Attributes attrs) {
        RadioButtonView radio = new RadioButtonView(activity);
        ViewData.setName(radio, NAME);
        radioModule.applyAttributes(radio, attrs);
        return radio;
    }

    static String image(String name) throws Exception {
        return new File(RadioGroupExample.class.getResource(name).toURI()).getPath();
    }

    /** Prints the group's and each radio's form entry, and what each radio shows. */
    void print(String heading, RadioButtonView... radios) {
        System.out.println("> " + heading);
        System.out.println("  group " + group.getEntry());
        for (RadioButtonView radio : radios) {
            System.out.println("  radio " + radio.getEntry() + ", checked " + radioModule.getProperty(radio, "checked")
                    + ", shows " + describe(radio.getBackground().getCurrent()));
        }
    }

    /** What a radio's background shows now: the indicator dot, a loaded icon, or the ring. */
    static String describe(Drawable shown) {
        if (shown instanceof CheckIndicatorDrawable) {
            int color = ((CheckIndicatorDrawable) shown).getColor().getDefaultColor();
            return String.format("dot #%06X", color & 0xFFFFFF);
        }
        return shown instanceof BitmapDrawable ? "icon" : "ring";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        start();
        RadioButtonView[] radios = {
                radio(new Attributes().put("value", "small").put("color", "#E53935")),
                radio(new Attributes().put("value", "medium").put("checked", true).put("color", "#43A047")),
                radio(new Attributes().put("value", "large")
                        .put("icon", image("icon.png")).put("selectedIcon", image("selected-icon.png")))
        };
        for (RadioButtonView radio : radios) {
            group.addView(radio);
        }
        idle();
        groupModule.bindEvent("onchange", group, "change", true);
        print("added", radios);
        System.out.println("> click large");
        radios[2].performClick();
        print("entries", radios);
        group.reset();
        print("after reset", radios);
    }

}
