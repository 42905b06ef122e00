/*
 * A container that keeps at most one RadioButton checked among the buttons anywhere below it,
 * including buttons inside view groups added as direct children. Adding a child takes two steps.
 * addView first registers its buttons, storing them and adopting one that is already checked, and
 * only then calls super.addView. The hierarchy callback then gives each button an id and the
 * shared CheckedChangeListener. The listener keeps checkedId pointing at the current pick,
 * unchecks the previous pick with ignoreCheckChange set so that change isn't handled again, and
 * informs the OnRadioCheckedChangeListener. Removing a child detaches its buttons, and any outside
 * hierarchy listener still receives its callbacks through the wrapper.
 */
package com.dorrobex.radio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.aibrick.zhegao.R;

import com.dorrobex.core.support.Views;
import com.dorrobex.core.util.ViewTraversal;
import com.dorrobex.core.widget.ViewData;
import com.dorrobex.core.widget.component.form.StyledView;
import com.dorrobex.core.widget.component.layout.ContainerView;
import com.dorrobex.core.widget.data.FormEntry;

import java.util.ArrayList;

public class RadioGroupView extends ContainerView implements StyledView {

    private OnRadioCheckedChangeListener radioChangeListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private HierarchyListener hierarchyListener;
    /**
     * View id of the current pick, or -1 when none. It is resolved with findViewById, which
     * searches the whole subtree.
     */
    private int checkedId = -1;
    /**
     * True only while the group itself changes a button, so the shared listener ignores the
     * callback that change causes.
     */
    private boolean ignoreCheckChange = false;
    /**
     * The buttons that reset reaches. Each button is added when registered and removed when
     * detached.
     */
    private ArrayList<RadioButton> radioButtons;

    public RadioGroupView(Context context) {
        super(context);
        init();
    }

    private void setCheckedId(int id) {
        checkedId = id;
    }

    private void setButtonChecked(int id, boolean checked) {
        View button = findViewById(id);
        if (button != null && button instanceof RadioButton) {
            ((RadioButton) button).setChecked(checked);
        }
    }

    private void registerGroup(ViewGroup group) {
        // The visitor is limited to RadioButton, so visit is called for each button at any depth
        // of the added group.
        ViewTraversal.forEach(group, new ViewTraversal.Visitor(RadioButton.class) {
            public void visitButton(RadioButton button) {
                registerButton(button);
            }

            @Override
            public void visit(View view) {
                visitButton((RadioButton) view);
            }
        });
    }

    /**
     * Called from addView before super.addView. A button added already checked unchecks the
     * previous one, so the last checked button added wins. A checked button without an id gets its
     * generated one here, since attachListener only runs once it is added.
     */
    private void registerButton(RadioButton button) {
        radioButtons.add(button);
        if (button.isChecked()) {
            uncheckCurrent();
            Views.prepare(button);
            setCheckedId(button.getId());
        }
    }

    private void registerGroupListener(ViewGroup group) {
        ViewTraversal.forEach(group, new ViewTraversal.Visitor(RadioButton.class) {
            public void visitButton(RadioButton button) {
                attachListener(button);
            }

            @Override
            public void visit(View view) {
                visitButton((RadioButton) view);
            }
        });
    }

    /**
     * An id is needed for checkedId and findViewById to locate the button. Ids that are already
     * set are kept.
     */
    private void attachListener(RadioButton button) {
        if (button.getId() == View.NO_ID) {
            button.setId(View.generateViewId());
        }
        button.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Detaches every button inside a removed group, at any depth
    private void unregisterGroup(ViewGroup group) {
        ViewTraversal.forEach(group, new ViewTraversal.Visitor(RadioButton.class) {
            @Override
            public void visit(View view) {
                detachButton((RadioButton) view);
            }
        });
    }

    private void detachButton(RadioButton button) {
        button.setOnCheckedChangeListener(null);
        radioButtons.remove(button);
    }

    private void init() {
        checkedChangeListener = new CheckedChangeListener();
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyListener();
            // Installed on super so that the public override below is left to hold outside
            // listeners as its delegate.
            super.setOnHierarchyChangeListener(hierarchyListener);
        }
        radioButtons = new ArrayList<>();
    }

    // Unchecks the current button without reporting it as a change
    private void uncheckCurrent() {
        // The flag stays set only for the uncheck, so a real change that follows is handled
        // normally.
        ignoreCheckChange = true;
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }
        ignoreCheckChange = false;
    }

    @Override
    public int getStyleType() {
        return 6;
    }

    public void setOnRadioCheckedChangeListener(OnRadioCheckedChangeListener listener) {
        radioChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children that are neither buttons nor view groups need no registration.
        if (child instanceof RadioButton) {
            registerButton((RadioButton) child);
        } else if (child instanceof ViewGroup) {
            registerGroup((ViewGroup) child);
        }
        super.addView(child, index, params);
    }

    @Override
    public FormEntry getEntry() {
        String key = ViewData.getName(this);
        if (key == null) {
            return null;
        }
        // With checkedId -1 the lookup finds no view, since findViewById returns null for NO_ID.
        // An empty group therefore submits nothing.
        RadioButton active = getCheckedButton();
        if (active == null) {
            return null;
        }
        String value = (String) active.getTag(R.dimen.notification_action_icon_size);
        if (value == null) {
            value = "on";
        }
        return new FormEntry(key, value);
    }

    @Override
    public void reset() {
        // Each uncheck runs through CheckedChangeListener. When the current pick is unchecked that
        // resets checkedId to -1, so no separate clearing is needed.
        for (RadioButton button : radioButtons) {
            button.setChecked(false);
        }
    }

    public RadioButton getCheckedButton() {
        return (RadioButton) findViewById(getCheckedId());
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A pick registered during inflation is checked again with callbacks suppressed, so no
        // change event is sent for the initial state.
        if (checkedId != -1) {
            ignoreCheckChange = true;
            setButtonChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The same lazy setup as init covers calls that arrive before init has run.
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyListener();
            super.setOnHierarchyChangeListener(hierarchyListener);
        }
        hierarchyListener.delegate = listener;
    }

    @Override
    public String toString() {
        return "[radio-group]";
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs for every check-state callback that isn't suppressed. An unchecked button is no
            // pick: if it was the current one, the group has none now. For a checked one, the
            // previous button is unchecked silently before the new id is recorded and the
            // listener is told.
            if (ignoreCheckChange) {
                return;
            }
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    setCheckedId(-1);
                }
                return;
            }
            uncheckCurrent();
            setCheckedId(buttonView.getId());
            if (radioChangeListener != null) {
                radioChangeListener.onRadioChecked(RadioGroupView.this, buttonView);
            }
        }
    }

    private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct children are handled here. Buttons nested in an added group are reached
            // through registerGroupListener.
            if (parent == RadioGroupView.this) {
                if (child instanceof RadioButton) {
                    attachListener((RadioButton) child);
                } else if (child instanceof ViewGroup) {
                    registerGroupListener((ViewGroup) child);
                }
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            RadioButton button = null;
            if (parent == RadioGroupView.this) {
                if (child instanceof RadioButton) {
                    button = (RadioButton) child;
                } else if (child instanceof ViewGroup) {
                    unregisterGroup((ViewGroup) child);
                }
            }
            if (button != null) {
                // Detached buttons no longer update the group, and reset no longer reaches them.
                // A removed group's buttons are each detached by unregisterGroup.
                detachButton(button);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Called only when a button becomes checked, after checkedId already names it. Unchecks never
     * reach it.
     */
    public interface OnRadioCheckedChangeListener {
        void onRadioChecked(RadioGroupView group, CompoundButton button);
    }

}
