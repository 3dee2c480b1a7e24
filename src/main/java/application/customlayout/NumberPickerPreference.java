package application.customlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Settings entry (res/xml/settings.xml) that picks a whole number in a dialog and stores it as an
 * int, the type PrefKeysHelper gives this tag. The range comes from the plain "min" and "max"
 * attributes of the XML element.
 */
public class NumberPickerPreference extends DialogPreference {

    private final int min;
    private final int max;
    private int value;
    private NumberPicker picker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = intAttr(attrs, "min", 0);
        max = intAttr(attrs, "max", 100);
    }

    private static int intAttr(AttributeSet attrs, String name, int def) {
        String v = attrs.getAttributeValue(null, name);
        return v == null ? def : Integer.parseInt(v);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setFormatter(this::format);
        picker.setValue(value);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            picker.clearFocus();
            int newValue = picker.getValue();
            // SettingsActivity's listener stamps the change time before the value is stored.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue || defaultValue == null ? getPersistedInt(min) : (Integer) defaultValue);
    }

    public void setValue(int newValue) {
        value = newValue;
        persistInt(newValue);
        setSummary(format(newValue));
    }

    /** Text shown for a stored value, in the picker and as the summary. */
    protected String format(int storedValue) {
        return String.valueOf(storedValue);
    }
}
