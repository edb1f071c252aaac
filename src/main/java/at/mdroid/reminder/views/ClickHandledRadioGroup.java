package at.mdroid.reminder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import listener.OnRadioButtonClickListener;

/**
 * Holds radio buttons at any depth below it and keeps at most one of them checked. Clicking the
 * checked button again unchecks it, so no option is chosen.
 */
public class ClickHandledRadioGroup extends LinearLayout {
    private final List<RadioButton> radioButtons = new ArrayList<>();
    private RadioButton checkedButton;
    private OnRadioButtonClickListener listener;

    public ClickHandledRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findRadioButtons(this);
    }

    private void findRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                radioButtons.add((RadioButton) child);
                child.setOnClickListener(this::onRadioButtonClick);
            } else if (child instanceof ViewGroup) {
                findRadioButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Runs after a touch has checked the button, and alone for callOnClick.
     */
    private void onRadioButtonClick(View view) {
        RadioButton clicked = (RadioButton) view;
        boolean check = clicked != checkedButton;
        for (RadioButton radioButton : radioButtons) {
            radioButton.setChecked(false);
        }
        clicked.setChecked(check);
        checkedButton = check ? clicked : null;
        if (listener != null) {
            listener.onRadioButtonClicked();
        }
    }

    public void setOnRadioButtonClickListener(OnRadioButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listeners, so the group holds no reference to its activity.
     */
    public void release() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnClickListener(null);
        }
        listener = null;
    }
}
