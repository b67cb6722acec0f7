/*
 * Reads a message from the clipboard and leaves its parts in the static vsm.unreaded list before
 * returning to MainLogin. The text after "<-+->" is split into a header ending at "<=:=>" and a
 * body ending at "<...>". The header goes through CryptMachineDEC with a fixed key and is split on
 * '#' into name, sender number, recipient number and timestamp. The body goes through
 * CryptMachineDEC only when the recipient's NumKey equals that of the stored own number. It is
 * saved in VSMdb only when checkMsg returns true; otherwise a toast shows and the shared state is
 * reset. Any exception ends in one error toast.
 */
package com.eldarex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

public class OtherInActivity extends AppCompatActivity {
    VSMdb vdb = new VSMdb(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vsm vsmCrypt = new vsm();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vsm.clearAll();
        try {
            String msg = "";
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                msg = item.getText().toString();
                // The clipboard is emptied after reading so the same text is not picked up on a
                // later start.
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
            // A missing start marker makes indexOf return -1, so the substring starts at 4; a
            // missing header end marker makes substring throw, which the catch below handles.
            msg = msg.substring(msg.indexOf("<-+->") + 5);
            String[] ha = vsmCrypt.CryptMachineDEC(msg.substring(0, msg.indexOf("<=:=>")), "VerySecretMessages").split("#");

            String name = ha[0];
            String adr = ha[1];

            // A number starting with 0 is replaced by the first contact number that starts with
            // '+' and ends with the digits after the 0. For example, "0612345" matches
            // "+387612345". Contact numbers are first stripped of everything except digits, commas
            // and '+'.
            if (adr.startsWith("0")) {
                Cursor cur = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                String t;
                while (cur.moveToNext()) {
                    t = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9,+]", "");
                    if (t.startsWith("+") && t.endsWith(adr.substring(1))) {
                        adr = t;
                        break;
                    }
                }
                cur.close();
            }

            // When the contacts know this number, their display name replaces the name from the
            // header.
            if (PhoneNumberUtils.isWellFormedSmsAddress(adr)) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(adr));
                Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                c.close();
            }
            // Entries go in the order name, address, timestamp, encrypted body, decoded body, then
            // "other"; SmsInActivity uses the same order and ends with "sms".
            vsm.unreaded.add(name);
            vsm.unreaded.add(adr);
            String msgstamp = ha[3];
            vsm.unreaded.add(msgstamp);

            msg = msg.substring(msg.indexOf("<=:=>") + 5, msg.indexOf("<...>"));

            vsm.unreaded.add(msg);
            String own = ha[2];
            if (PhoneNumberUtils.isWellFormedSmsAddress(own)) {

                // Compares NumKey values of the two numbers rather than the raw strings.
                if (vsm.NumKey(prefs.getString("num", "111111")).equals(vsm.NumKey(own))) {
                    // the key uses the sender number as it was sent, not the one resolved from contacts
                    msg = vsmCrypt.CryptMachineDEC(msg, vsm.NumKey(ha[1]) + vsm.NumKey(own));
                    vsm.unreaded.add(msg);
                    vsm.unreaded.add("other");
                    vsm.crypt = true;

                    // When checkMsg returns false, the list is cleared and crypt reset so nothing
                    // is shown.
                    if (vdb.checkMsg(adr, msgstamp))
                        vdb.saveMsg("", name, adr, msg, msgstamp);
                    else {
                        Toast.makeText(this, R.string.o_read, Toast.LENGTH_LONG).show();
                        vsm.unreaded.clear();
                        vsm.crypt = false;
                    }

                } else {
                    // The message names another recipient, so the collected entries are dropped.
                    Toast.makeText(this, R.string.s_not4u, Toast.LENGTH_LONG).show();
                    vsm.crypt = false;
                    vsm.unreaded.clear();
                }
            }
        } catch (Exception e) {
            // Missing markers or a header with fewer than four '#' parts end up here.
            Toast.makeText(this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
        }
        // Every path hands over to the login screen and closes this activity.
        startActivity(new Intent(getApplicationContext(), MainLogin.class));
        finish();
    }
}
