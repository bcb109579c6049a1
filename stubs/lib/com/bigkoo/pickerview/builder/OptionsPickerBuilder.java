/*
 * Stand-in for the picker library com.bigkoo.pickerview (not served by any registry reachable
 * here). Collects the picker's settings and builds an OptionsPickerView; only the setters the
 * app calls exist.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public String titleText = "";
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public int contentTextSize = 18;
    /**
     * OptionsPickerView never reads dividerColor, textColorCenter, centerLabel or backgroundId,
     * while the library uses them for the wheel's divider lines, the centred item's text, where
     * labels are drawn and the dimmed area outside the picker.
     */
    public int dividerColor = Color.LTGRAY;
    public int selectedOption;
    public int bgColor = Color.WHITE;
    public int titleBgColor = Color.LTGRAY;
    public int titleColor = Color.BLACK;
    public int cancelColor = Color.BLUE;
    public int submitColor = Color.BLUE;
    public int textColorCenter = Color.BLACK;
    public boolean restoreItem;
    public boolean centerLabel;
    public int backgroundId;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) { titleText = text; return this; }

    public OptionsPickerBuilder setSubmitText(String text) { submitText = text; return this; }

    public OptionsPickerBuilder setContentTextSize(int size) { contentTextSize = size; return this; }

    public OptionsPickerBuilder setDividerColor(int color) { dividerColor = color; return this; }

    /** Only the first level exists here, so option2 is ignored. */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) { selectedOption = option1; return this; }

    public OptionsPickerBuilder setBgColor(int color) { bgColor = color; return this; }

    public OptionsPickerBuilder setTitleBgColor(int color) { titleBgColor = color; return this; }

    public OptionsPickerBuilder setTitleColor(int color) { titleColor = color; return this; }

    public OptionsPickerBuilder setCancelColor(int color) { cancelColor = color; return this; }

    public OptionsPickerBuilder setSubmitColor(int color) { submitColor = color; return this; }

    public OptionsPickerBuilder setTextColorCenter(int color) { textColorCenter = color; return this; }

    public OptionsPickerBuilder isRestoreItem(boolean restore) { restoreItem = restore; return this; }

    public OptionsPickerBuilder isCenterLabel(boolean center) { centerLabel = center; return this; }

    public OptionsPickerBuilder setBackgroundId(int id) { backgroundId = id; return this; }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
