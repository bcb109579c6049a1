package com.quatatra.jti.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Writes the String extra "__bnd_tag_data" as an NDEF text record to the next tag held to the
 * phone, and returns RESULT_OK with the boolean extra "__bnd_tag_result" telling whether it was
 * written. Leaving without a tag cancels.
 */
public class NfcWriteActivity extends AppCompatActivity {

    private NfcAdapter mNfcAdapter;
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = getIntent().getStringExtra("__bnd_tag_data");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        text.setText(mNfcAdapter == null ? "This device has no NFC" : "Hold a tag to the phone to write " + mData);
        setContentView(text);
        writeTag(getIntent());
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
        writeTag(intent);
    }

    private void writeTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return;
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord(Locale.ENGLISH.getLanguage(), mData));
        boolean written = false;
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                ndef.writeNdefMessage(message);
                ndef.close();
                written = true;
            } else {
                NdefFormatable formatable = NdefFormatable.get(tag);
                if (formatable != null) {
                    formatable.connect();
                    formatable.format(message);
                    formatable.close();
                    written = true;
                }
            }
        } catch (Exception e) {
            Log.w("NfcWriteActivity", "tag not written: " + e);
        }
        setResult(RESULT_OK, new Intent().putExtra("__bnd_tag_result", written));
        finish();
    }
}
