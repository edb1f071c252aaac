package listener;

/**
 * Told about each click on a radio button of a ClickHandledRadioGroup.
 */
public interface OnRadioButtonClickListener {

    void onRadioButtonClicked();
}
