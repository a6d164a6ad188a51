// Stands in for the wheel picker (not served): a wheel on the platform's NumberPicker.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {
    private List<?> data = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<?> data) {
        this.data = data;
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
    }

    public void setDefaultValue(Object value) {
        int index = data.indexOf(value);
        if (index >= 0) {
            setValue(index);
        }
    }

    public Object getCurrentItem() {
        return data.get(getValue());
    }

    public void setOnWheelChangedListener(f.a.a.a.d.a listener) {
        // Only the selection callback d is ever called in this stub, whereas the library's wheel
        // also reports scrolling, scroll-state changes and the end of a loop through the
        // listener's other methods.
        setOnValueChangedListener((picker, oldValue, newValue) -> listener.d(this, newValue));
    }
}
