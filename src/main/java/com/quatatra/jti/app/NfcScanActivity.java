package com.quatatra.jti.app;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Waits for an NFC tag and returns the text of its first NDEF record as the String extra
 * "result" (RESULT_OK). Leaving without a tag cancels.
 */
public class NfcScanActivity extends NfcTagActivity {

    @Override
    protected String prompt() {
        return "Hold the outlet's tag to the phone";
    }

    @Override
    protected void onTag(Intent intent) {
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
