/*
 * Stand-in for the picker library com.bigkoo.pickerview (not served by any registry reachable
 * here). A dialog lists the items' toString(); confirming calls onOptionsSelect with the index
 * of the chosen row.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private List<T> items = new ArrayList<>();
    private int selected;
    private AlertDialog dialog;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        this.selected = options.selectedOption;
    }

    public void setPicker(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        String[] rows = new String[items.size()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = String.valueOf(items.get(i));
        final int[] current = {selected >= 0 && selected < rows.length ? selected : -1};
        TextView title = new TextView(options.context);
        title.setText(options.titleText);
        title.setTextColor(options.titleColor);
        title.setBackgroundColor(options.titleBgColor);
        title.setTextSize(options.contentTextSize);
        title.setPadding(24, 24, 24, 24);
        // An AlertDialog list takes the place of the library's scrolling wheel, so the change
        // listener fires on a tap rather than while scrolling.
        dialog = new AlertDialog.Builder(options.context)
                .setCustomTitle(title)
                .setSingleChoiceItems(rows, current[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        current[0] = which;
                        if (options.changeListener != null)
                            options.changeListener.onOptionsSelectChanged(which, 0, 0);
                    }
                })
                .setPositiveButton(options.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (current[0] < 0)
                            return;
                        // Unlike the library, where restoreItem resets the lower levels to their
                        // first item, here it only makes the confirmed row preselected on the next
                        // show().
                        if (options.restoreItem)
                            selected = current[0];
                        options.selectListener.onOptionsSelect(current[0], 0, 0, null);
                    }
                })
                .setNegativeButton(options.cancelText, null)
                .create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(options.bgColor));
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submit != null)
            submit.setTextColor(options.submitColor);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null)
            cancel.setTextColor(options.cancelColor);
    }
}
