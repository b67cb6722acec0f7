/*
 * Shows the user agreement. Accepting stores the current version code, so MainLogin stops showing
 * the agreement, and declining closes the whole task.
 */
package com.eldarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class UserAgreement extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
    }

    public void accept(View v) {
        MainLogin.prefed.putInt("vCode", MainLogin.verCode);
        // Starts the SMS cutoff now, so SmsInActivity ignores messages received before acceptance.
        MainLogin.prefed.putLong("lastsms", System.currentTimeMillis());
        MainLogin.prefed.putBoolean("fmCheck",true);
        MainLogin.prefed.commit();
        startActivity(new Intent(this, About.class));
    }
    public void decline(View v) {
        // finishAffinity closes this activity and the ones below it in the task, MainLogin
        // included.
        finishAffinity();
    }
}
