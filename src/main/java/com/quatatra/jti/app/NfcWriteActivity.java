package com.quatatra.jti.app;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.util.Log;

import java.util.Locale;

/**
 * Writes the String extra "__bnd_tag_data" as an NDEF text record to the next tag held to the
 * phone, and returns RESULT_OK with the boolean extra "__bnd_tag_result" telling whether it was
 * written. Leaving without a tag cancels.
 */
public class NfcWriteActivity extends NfcTagActivity {

    @Override
    protected String prompt() {
        return "Hold a tag to the phone to write " + getIntent().getStringExtra("__bnd_tag_data");
    }

    @Override
    protected void onTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return;
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord(Locale.ENGLISH.getLanguage(),
                getIntent().getStringExtra("__bnd_tag_data")));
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
