/*
 * Turns a request from the app into an outgoing message. With the isSMS extra it opens an smsto:
 * compose screen for num carrying smstxt; otherwise it makes a plain-text send to the package in
 * pckg carrying txt.
 */
package com.eldarex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Send extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent msg = getIntent();
        Intent out;
        if (msg.getBooleanExtra("isSMS", false)) {
            out = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + msg.getStringExtra("num")));
            out.putExtra("sms_body", msg.getStringExtra("smstxt"));
        } else {
            out = new Intent(Intent.ACTION_SEND);
            out.setType("text/plain");
            out.setPackage(msg.getStringExtra("pckg"));
            out.putExtra(Intent.EXTRA_TEXT, msg.getStringExtra("txt"));
        }
        startActivity(out);
        // Finishes at once after handing on, so this activity never shows a screen of its own.
        finish();
    }
}
