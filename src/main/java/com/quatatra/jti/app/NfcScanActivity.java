package com.quatatra.jti.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Waits for an NFC tag and returns the text of its first NDEF record as the String extra
 * "result" (RESULT_OK). Leaving without a tag cancels.
 */
public class NfcScanActivity extends AppCompatActivity {

    private NfcAdapter mNfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        text.setText(mNfcAdapter == null ? "This device has no NFC" : "Hold the outlet's tag to the phone");
        setContentView(text);
        readTag(getIntent());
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
        readTag(intent);
    }

    private void readTag(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0)
            return;
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0)
            return;
        setResult(RESULT_OK, new Intent().putExtra("result", textOf(records[0])));
        finish();
    }

    /**
     * A well-known text record holds a status byte and a language code before its text; any
     * other record is read as UTF-8.
     */
    static String textOf(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                && payload.length > 0) {
            int languageLength = payload[0] & 0x3F;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
