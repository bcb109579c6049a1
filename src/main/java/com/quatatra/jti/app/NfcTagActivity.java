package com.quatatra.jti.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a prompt and hands each NFC tag intent this screen receives (the one it was started
 * with, or one delivered while it is in front) to onTag. Leaving without a tag cancels.
 */
public abstract class NfcTagActivity extends AppCompatActivity {

    private NfcAdapter mNfcAdapter;

    protected abstract String prompt();

    protected abstract void onTag(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        text.setText(mNfcAdapter == null ? "This device has no NFC" : prompt());
        setContentView(text);
        onTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mNfcAdapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onTag(intent);
    }
}
