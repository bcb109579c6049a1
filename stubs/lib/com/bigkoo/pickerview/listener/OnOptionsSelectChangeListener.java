/*
 * Stand-in for the picker library com.bigkoo.pickerview (not served by any registry reachable
 * here): called when the highlighted row changes before it is confirmed.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
