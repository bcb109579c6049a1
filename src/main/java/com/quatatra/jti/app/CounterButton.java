/*
 * Shows the activity_counter_button layout and nothing else; it holds no state and handles no
 * input.
 */
package com.quatatra.jti.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CounterButton extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_button);
    }
}
