/*
 * Scans the SMS inbox from newest to oldest for bodies that contain a marker text and are dated
 * after the "lastsms" preference. Messages whose tag matches the stored own number go into the
 * static vsm.unreaded list, and control then returns to MainLogin. In each body, the text after
 * the first '~' holds the encrypted content, then "<...>", then a recipient tag. Each accepted
 * message adds six entries to unreaded and is saved in VSMdb.
 */
package com.eldarex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class SmsInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vsm vsmCrypt = new vsm();
        VSMdb vdb = new VSMdb(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vsm.clearAll();
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            // Moving past the last row lets moveToPrevious visit every row from the end, the first
            // row included.
            c.moveToPosition(c.getCount());
            String n, g;
            String ad;
            long dat;
            while (c.moveToPrevious()) {
                if (c.getString(c.getColumnIndex("body")).contains("eldarex.com")) {
                    dat = c.getLong(c.getColumnIndex("date"));
                    // lastsms is set when the agreement is accepted, so only messages received
                    // after that moment are read.
                    if (dat > prefs.getLong("lastsms", 1)) {
                        ad = c.getString(c.getColumnIndex("address"));
                        Uri uri2 = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ad));
                        Cursor cursor = getApplicationContext().getContentResolver().query(uri2, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

                        n = "";
                        if (cursor.moveToFirst()) {
                            n = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        }
                        g = c.getString(c.getColumnIndex("body"));
                        // Drops everything up to the first '~'; without one, indexOf gives -1 and
                        // the whole body is kept.
                        g = g.substring(g.indexOf('~') + 1);
                        // The tag after "<...>" must pass CryptMachineDEC to the NumKey of the
                        // stored own number, or a toast says the message is for someone else.
                        if ((vsmCrypt.CryptMachineDEC(g.substring(g.indexOf("<...>") + 5), "VerySecretMessages")).equals(vsm.NumKey(prefs.getString("num", "1x1x1x")))) {
                            vsm.unreaded.add(n);
                            vsm.unreaded.add(ad);
                            vsm.unreaded.add(String.valueOf(dat));
                            g = g.substring(0, g.indexOf("<...>"));
                            vsm.unreaded.add(g);
                            // The body key joins the sender's NumKey and then the own NumKey, in
                            // the same order OtherInActivity uses.
                            vsm.unreaded.add(vsmCrypt.CryptMachineDEC(g, vsm.NumKey(ad) + vsm.NumKey(prefs.getString("num", "x1x1x1"))));
                            vsm.unreaded.add("sms");
                            if (dat > prefs.getLong("lastsms", 1)) {
                                vdb.saveMsg("", n, ad, vsmCrypt.CryptMachineDEC(g, vsm.NumKey(ad) + vsm.NumKey(prefs.getString("num", "x1x1x1"))), String.valueOf(dat));
                            }
                        } else Toast.makeText(this, R.string.s_not4u, Toast.LENGTH_LONG).show();
                        cursor.close();
                    }
                }
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
        }
        // crypt stays true only when at least one message was collected; with none, a toast
        // reports it.
        vsm.crypt = true;
        if (vsm.unreaded.size() == 0) {
            vsm.crypt = false;
            Toast.makeText(this, R.string.s_nomsg, Toast.LENGTH_LONG).show();
        }

        startActivity(new Intent(getApplicationContext(), MainLogin.class));
        finish();
    }
}
