/*
 * Stand-in for the picker library com.bigkoo.pickerview (not served by any registry reachable
 * here): called when the user confirms a row; options1 is its index.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
