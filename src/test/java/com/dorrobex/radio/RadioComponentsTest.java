/*
 * Tests the radio components through the same host that RadioGroupExample runs. Before each test,
 * start makes a fresh activity holding a radio-group named "size", horizontal, whose emitter
 * records events in host.events. Radios come from host.radio, which names them like the group and
 * applies their attributes through CompoundButtonModule; added also puts them into the group. The
 * tests check single selection across nested layouts, what the group and each radio submit, the
 * change and click events, the checked property, and how the colour, icon and style-five
 * backgrounds follow the checked state.
 */
package com.dorrobex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorrobex.core.Attributes;
import com.dorrobex.core.widget.drawable.state.CheckIndicatorDrawable;
import com.dorrobex.core.widget.drawable.state.StateDrawable;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The radio components' jobs, each through the classes as RadioGroupExample joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioComponentsTest {

    /**
     * JUnit makes one instance per test, so every test gets its own host, group and event list.
     */
    private final RadioGroupExample host = new RadioGroupExample();

    @Before
    public void startHost() {
        host.start();
    }

    private RadioButtonView added(Attributes attrs) {
        RadioButtonView radio = host.radio(attrs);
        host.group.addView(radio);
        return radio;
    }

    private static Attributes value(String value) {
        return new Attributes().put("value", value);
    }

    /**
     * The background must be the StateDrawable and its checked entry a CheckIndicatorDrawable, or
     * the casts throw.
     */
    private static int indicatorColor(RadioButtonView radio) {
        Drawable dot = ((StateDrawable) radio.getBackground()).getStateDrawable(android.R.attr.state_checked);
        return ((CheckIndicatorDrawable) dot).getColor().getDefaultColor();
    }

    @Test
    public void radioGroupElementMakesARadioGroupView() {
        assertEquals("radio-group", host.groupModule.getName());
        assertTrue(host.groupModule.createView(new Attributes()) instanceof RadioGroupView);
    }

    /**
     * A radio inside a child layout still takes the check from one placed directly in the group,
     * and gives it back. The group's entry is name=value of the checked radio, here size=a.
     */
    @Test
    public void oneRadioStaysCheckedAlsoInsideChildGroups() {
        RadioButtonView a = added(value("a"));
        LinearLayout child = new LinearLayout(host.activity);
        RadioButtonView nested = host.radio(value("nested"));
        child.addView(nested);
        host.group.addView(child);
        a.performClick();
        nested.performClick();
        assertFalse(a.isChecked());
        assertTrue(nested.isChecked());
        a.performClick();
        assertFalse(nested.isChecked());
        assertEquals("size=a", host.group.getEntry().toString());
    }

    /**
     * Among radios added already checked, the last one added wins, whether checked was given as
     * true or as "true". A plain RadioButton without an id then takes the check and becomes the
     * checked button.
     */
    @Test
    public void radioAddedCheckedWins() {
        RadioButtonView first = added(value("first").put("checked", true));
        RadioButtonView second = added(value("second").put("checked", "true"));
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertEquals("size=second", host.group.getEntry().toString());
        RadioButton withoutId = new RadioButton(host.activity);
        withoutId.setChecked(true);
        host.group.addView(withoutId);
        assertFalse(second.isChecked());
        assertSame(withoutId, host.group.getCheckedButton());
    }

    /**
     * Once the child layout is removed, clicking its radios must neither uncheck kept nor change
     * the entry.
     */
    @Test
    public void radiosOfARemovedChildLayoutLeaveTheGroupAlone() {
        RadioButtonView kept = added(value("kept"));
        LinearLayout child = new LinearLayout(host.activity);
        RadioButtonView first = host.radio(value("first"));
        RadioButtonView second = host.radio(value("second"));
        child.addView(first);
        child.addView(second);
        host.group.addView(child);
        kept.performClick();
        host.group.removeView(child);
        first.performClick();
        second.performClick();
        assertTrue(kept.isChecked());
        assertEquals("size=kept", host.group.getEntry().toString());
    }

    /**
     * Each change carries the radio's value and the group's orientation; a radio without a value
     * reports an empty one. After unbinding, no events are added, so the count stays at 2.
     */
    @Test
    public void changeEmitsValueAndOrientationUntilUnbound() {
        RadioButtonView a = added(value("a"));
        RadioButtonView plain = added(new Attributes());
        host.groupModule.bindEvent("onchange", host.group, "change", true);
        a.performClick();
        plain.performClick();
        assertEquals("[change {value=a, orientation=horizontal}, change {value=, orientation=horizontal}]",
                host.events.toString());
        host.groupModule.bindEvent("onchange", host.group, "change", false);
        a.performClick();
        assertEquals(2, host.events.size());
    }

    /**
     * The click target is handled by ElementModule.bindEvent, whose event carries no fields and so
     * prints as {}.
     */
    @Test
    public void otherEventsGoToTheElementModule() {
        host.groupModule.bindEvent("onclick", host.group, "click", true);
        host.group.performClick();
        assertEquals(Collections.singletonList("click {}"), host.events);
        host.groupModule.bindEvent("onclick", host.group, "click", false);
        host.group.performClick();
        assertEquals(1, host.events.size());
    }

    /**
     * A radio with no value submits on when checked. Reset on a radio clears the group's entry,
     * and reset on the group unchecks its radios. Only the valued click after binding is counted,
     * so neither reset emits change.
     */
    @Test
    public void formEntriesGiveNameValueOrOnAndResetClearsThem() {
        RadioButtonView valued = added(value("a"));
        RadioButtonView plain = added(new Attributes());
        assertNull(host.group.getEntry());
        assertNull(plain.getEntry());
        assertNull(valued.getEntry());
        plain.performClick();
        assertEquals("size=on", host.group.getEntry().toString());
        assertEquals("size=on", plain.getEntry().toString());
        host.groupModule.bindEvent("onchange", host.group, "change", true);
        plain.reset();
        assertNull(host.group.getEntry());
        valued.performClick();
        assertEquals("size=a", valued.getEntry().toString());
        host.group.reset();
        assertFalse(valued.isChecked());
        assertNull(host.group.getEntry());
        assertNull(valued.getEntry());
        assertEquals(1, host.events.size());
    }

    /**
     * checked reads back as a Boolean whether it was set from text or from a boolean; value is not
     * a property this module answers, so it gives null.
     */
    @Test
    public void checkedAttributeAndProperty() {
        RadioButtonView radio = host.radio(new Attributes().put("checked", "true"));
        assertEquals(Boolean.TRUE, host.radioModule.getProperty(radio, "checked"));
        host.radioModule.applyAttributes(radio, new Attributes().put("checked", false));
        assertEquals(Boolean.FALSE, host.radioModule.getProperty(radio, "checked"));
        assertNull(host.radioModule.getProperty(radio, "value"));
    }

    /**
     * #RRGGBB is made opaque and #AARRGGBB keeps its alpha. A word, five hex digits or null each
     * leave the last good colour in place.
     */
    @Test
    public void colorRecoloursTheIndicatorAndABadColourIsIgnored() {
        RadioButtonView radio = host.radio(new Attributes().put("color", "#43A047"));
        assertEquals(0xFF43A047, indicatorColor(radio));
        host.radioModule.applyAttributes(radio, new Attributes().put("color", "#8043A047"));
        assertEquals(0x8043A047, indicatorColor(radio));
        for (String bad : new String[] {"green", "#43A04", null}) {
            host.radioModule.applyAttributes(radio, new Attributes().put("color", bad));
            assertEquals(0x8043A047, indicatorColor(radio));
        }
    }

    /**
     * Icons reach the background through ImageLoader's posted callback. Until the main looper
     * idles, the checked slot still holds the dot. After that, both slots hold bitmaps, the
     * unchecked icon shows, and checking the radio shows the selected one.
     */
    @Test
    public void iconsShowForTheirStateOnceLoaded() throws Exception {
        RadioButtonView radio = host.radio(new Attributes().put("icon", RadioGroupExample.image("icon.png"))
                .put("selectedIcon", RadioGroupExample.image("selected-icon.png")));
        StateDrawable background = (StateDrawable) radio.getBackground();
        assertTrue(background.getStateDrawable(android.R.attr.state_checked) instanceof CheckIndicatorDrawable);
        RadioGroupExample.idle();
        Drawable unchecked = background.getStateDrawable(-android.R.attr.state_checked);
        Drawable checked = background.getStateDrawable(android.R.attr.state_checked);
        assertTrue(unchecked instanceof BitmapDrawable);
        assertTrue(checked instanceof BitmapDrawable);
        assertSame(unchecked, background.getCurrent());
        radio.setChecked(true);
        assertSame(checked, radio.getBackground().getCurrent());
    }

    /**
     * No button drawable is set. The style 5 background shows the ring while unchecked and the dot
     * once checked.
     */
    @Test
    public void radioDrawsTheStyleFiveIndicatorAsBackground() {
        RadioButtonView radio = host.radio(new Attributes());
        assertNull(radio.getButtonDrawable());
        assertEquals(5, radio.getStyleType());
        Drawable ring = radio.getBackground().getCurrent();
        assertFalse(ring instanceof CheckIndicatorDrawable);
        radio.setChecked(true);
        assertTrue(radio.getBackground().getCurrent() instanceof CheckIndicatorDrawable);
    }

}
