/*
 * Runs the login screen, which holds two views in a ViewSwitcher: a setup form for password, phone
 * number and name, and a password field that opens vsm once the typed text equals the stored
 * password. Settings live in the default SharedPreferences, held in static fields so UserAgreement
 * writes through the same editor. When the stored version code differs from the installed one,
 * UserAgreement opens first. The "passchange" flag, true by default, picks the view onResume
 * shows, and onPause clears it once a password exists.
 */
package com.eldarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

public class MainLogin extends AppCompatActivity {
    /**
     * Static and set in onCreate; other activities that use prefed need this screen to have been
     * created first.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefed;
    /**
     * Installed version code; stays 0 if the package lookup fails.
     */
    static int verCode;
    ViewSwitcher swi;
    EditText loget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefed = prefs.edit();
        try {
            verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        // On a first run vCode is absent and reads as 0, so any nonzero installed code differs and
        // the agreement is shown.
        if (verCode != prefs.getInt("vCode", 0))
            startActivity(new Intent(this, UserAgreement.class));
        setContentView(R.layout.activity_main_login);
        vsm.backToLogin = true;
        swi = (ViewSwitcher) findViewById(R.id.mainSwitch);
        loget = (EditText) findViewById(R.id.login_et);
        loget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String g = loget.getText().toString();
                // Checked after every keystroke, so login needs no button; the isEmpty test keeps
                // an empty field from matching a stored empty password.
                if (g.equals(prefs.getString("pass", "xxxxxxxxxxxxxxxxxxxx")) && !g.isEmpty()) {
                    // Clearing the field fires afterTextChanged again with empty text, which the
                    // isEmpty test stops from starting a second activity.
                    loget.setText("");
                    startActivity(new Intent(getApplicationContext(), vsm.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the setup form when a change is requested or no password is stored, filled with
        // the stored values so saving again keeps them.
        if (prefs.getBoolean("passchange", true) || prefs.getString("pass", "").isEmpty()) {
            ((EditText) findViewById(R.id.add_pass_et)).setText(prefs.getString("pass", ""));
            ((EditText) findViewById(R.id.add_phone_et)).setText(prefs.getString("num", ""));
            ((EditText) findViewById(R.id.add_name_et)).setText(prefs.getString("name", ""));
            ((EditText) findViewById(R.id.add_passcopy_et)).setText(prefs.getString("pass", ""));
            // Switches only when main2 is the next view, so repeated resumes don't flip back and
            // forth.
            if (swi.getNextView() == findViewById(R.id.main2))
                swi.showNext();
        }
        // Otherwise shows main1 with an empty login field.
        if (!prefs.getBoolean("passchange", true)) {
            loget.setText("");
            if (swi.getNextView()==findViewById(R.id.main1))
                swi.showNext();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // passchange is cleared only when a password exists, so leaving the setup form without
        // saving brings it back next time.
        if (!prefs.getString("pass", "").isEmpty())
            prefed.putBoolean("passchange", false);
        prefed.commit();
    }

    public void LoginNew(View v) {
        String pass = ((EditText) findViewById(R.id.add_pass_et)).getText().toString();
        String num = ((EditText) findViewById(R.id.add_phone_et)).getText().toString();
        String name = ((EditText) findViewById(R.id.add_name_et)).getText().toString();
        String pass2 = ((EditText) findViewById(R.id.add_passcopy_et)).getText().toString();
        // The password needs at least four characters and two equal entries, and the number must
        // pass Android's SMS address check; the name is not checked. For example, "abcd" typed
        // twice with a well-formed number is accepted.
        if (pass.length() > 3 && pass.equals(pass2) && PhoneNumberUtils.isWellFormedSmsAddress(num)) {
            prefed.putString("pass", pass);
            prefed.putString("name", name);
            prefed.putString("num", num);
            prefed.putBoolean("passchange",false);
            prefed.commit();
            // Starts this activity again with its own intent, and the new instance's onResume sees
            // passchange false and shows the login view.
            startActivity(getIntent());
        } else Toast.makeText(this, R.string.m_done, Toast.LENGTH_LONG).show();
    }

    public void Login(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    }
