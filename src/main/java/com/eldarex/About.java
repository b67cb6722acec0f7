/*
 * Shows an about screen with the installed version name, and offers two actions: returning to the
 * login screen, or opening an email composer through a chooser.
 */
package com.eldarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty if the package lookup fails, so the version field then shows nothing.
        String verName = "";
        try {
            verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(verName);

    }

    public void gotomain(View v) {
        startActivity(new Intent(this, MainLogin.class));
    }

    public void mailToMe(View v) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, and the
        // subject comes from a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:developer@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mailToMe));
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.v_chooser)));

    }
}
