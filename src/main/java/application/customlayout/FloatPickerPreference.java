package application.customlayout;

import android.content.Context;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * A NumberPickerPreference that shows each stored int multiplied by the "step" attribute (e.g.
 * PICKUP_SENSITIVITY 3 with step 0.05 shows 0.15, the factor PickUpShowMe applies). The stored
 * value stays the int.
 */
public class FloatPickerPreference extends NumberPickerPreference {

    private final BigDecimal step;

    public FloatPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String s = attrs.getAttributeValue(null, "step");
        step = new BigDecimal(s == null ? "0.1" : s);
    }

    @Override
    protected String format(int storedValue) {
        return step.multiply(BigDecimal.valueOf(storedValue)).stripTrailingZeros().toPlainString();
    }
}
